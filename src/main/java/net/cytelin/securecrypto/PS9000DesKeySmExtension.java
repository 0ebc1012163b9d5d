/*
 * Parses the 4-character SM extension of a PS9000 DES key. The first three characters are kept as
 * the key type code and matched against each RefinedKeyUsage by its getSmExt9000 value. A null or
 * wrongly sized extension, or a code with no matching usage, is logged as a warning and thrown as
 * a SecureCryptoException.
 */
package net.cytelin.securecrypto;

import com.platform7.securecrypto.RefinedKeyUsage;
import com.platform7.securecrypto.SecureCryptoException;

import org.apache.log4j.Logger;

/**
 * The SM extension of a PS9000 DES key: the 3-character PS9000 key type code of its refined key
 * usage, then the key scheme character.
 */
public class PS9000DesKeySmExtension
{
   private static final Logger log = Logger.getLogger( PS9000DesKeySmExtension.class );

   private final String rkuStr;
   private final RefinedKeyUsage rku;

   public PS9000DesKeySmExtension( byte[] smExtension ) throws SecureCryptoException
   {
      String smExt = (smExtension == null) ? null : new String( smExtension );
      // A null array and any length other than 4 both end here.
      if( (smExt == null) || (smExt.length() != 4) )
      {
         String errMsg = "SM extension of a PS9000 DES key must be 4 characters, but smExtension=" + smExt;
         log.warn( errMsg );
         throw new SecureCryptoException( errMsg );
      }
      // Only these three characters are matched; the fourth, the key scheme, is not checked.
      rkuStr = smExt.substring( 0, 3 );
      RefinedKeyUsage found = null;
      // The loop has no break, so if several usages share a code, the last one in declaration
      // order wins.
      for( RefinedKeyUsage candidate : RefinedKeyUsage.values() )
      {
         if( rkuStr.equals( candidate.getSmExt9000() ) )
         {
            found = candidate;
         }
      }
      if( found == null )
      {
         String errMsg = "Unknown PS9000 key type code in SM extension: " + rkuStr;
         log.warn( errMsg );
         throw new SecureCryptoException( errMsg );
      }
      rku = found;
   }

   public RefinedKeyUsage getRku()
   {
      return rku;
   }

   public String getRkuStr()
   {
      return rkuStr;
   }
}
