package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.common.utilities.ByteArrayUtilities;
import com.platform7.hsm.HsmCommandMessage;
import com.platform7.securecrypto.HashAlgorithm;
import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.SecureCryptoException;
import com.platform7.securecrypto.ThalesKey;

/**
 * QS: signs static application data for EMV SDA with the issuer private key. The data
 * authentication code is given ("0" and 4 hex digits), or derived from an MK-DAC with the PAN and
 * PAN sequence number ("1", the MK-DAC under the LMK, the PAN and PSN as a binary field).
 */
public class Hsm9000GenerateSdaCmdMsg extends HsmCommandMessage
{
   public Hsm9000GenerateSdaCmdMsg( byte[] dac, byte[] sad, HashAlgorithm hashAlgorithm, ProtectedKey signingKey, int lmkSet ) throws SecureCryptoException
   {
      super( "QS", Hsm9000SimpleRspMsg.class );
      // Mode 0: the DAC as hex, so 2 bytes give the 4 hex digits.
      add( "0" + ByteArrayUtilities.stringify_nospaces( dac ) );
      addSigning( sad, hashAlgorithm, signingKey, lmkSet );
   }

   public Hsm9000GenerateSdaCmdMsg( byte[] sad, HashAlgorithm hashAlgorithm, ProtectedKey signingKey, ProtectedKey mkDac, String panAndPsn, int lmkSet ) throws SecureCryptoException
   {
      super( "QS", Hsm9000SimpleRspMsg.class );
      // Mode 1: the MK-DAC under the LMK, then PAN and PSN as one binary field, from which the
      // device derives the DAC.
      add( "1" + new ThalesKey( mkDac.getKeyValue(), mkDac.getSMExtension() ).getKey() );
      addData( panAndPsn.getBytes() );
      addSigning( sad, hashAlgorithm, signingKey, lmkSet );
   }

   /**
    * Both modes end the same way, in this order: hash id, static data, issuer private key, LMK
    * set.
    */
   private void addSigning( byte[] sad, HashAlgorithm hashAlgorithm, ProtectedKey signingKey, int lmkSet ) throws SecureCryptoException
   {
      add( hashId( hashAlgorithm ) );
      addData( sad );
      addData( signingKey.getKeyValue() );
      addLmk( lmkSet );
   }

   /**
    * The EMV hash algorithm indicator as 2 hex digits: 01 for SHA-1, which the device takes; 00
    * for any other.
    */
   static String hashId( HashAlgorithm hashAlgorithm )
   {
      // A null algorithm also gives "00"; QI and QK call this too, so all three commands send the
      // same indicator.
      return HashAlgorithm.SHA1.equals( hashAlgorithm ) ? "01" : "00";
   }
}
