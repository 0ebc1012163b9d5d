// The HSM stand-in's RSA commands: key pairs, public key MACs, signatures and their checks, moves to the new LMK.
package hsmstandin;

import static hsmstandin.HsmStandIn.LMK;
import static hsmstandin.HsmStandIn.OLD_LMK;
import static hsmstandin.HsmStandIn.data;
import static hsmstandin.HsmStandIn.privateKey;
import static hsmstandin.HsmStandIn.privateUnderLmk;
import static hsmstandin.HsmStandIn.publicKeyMac;
import static hsmstandin.HsmStandIn.reply;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;

class RsaCommands
{
   /** The DER DigestInfo heads that PKCS#1 puts before a SHA-1 and an MD5 hash. */
   private static final byte[] SHA1_INFO = HsmStandIn.unhex( "3021300906052B0E03021A05000414" );
   private static final byte[] MD5_INFO = HsmStandIn.unhex( "3020300C06082A864886F70D020505000410" );

   static void register( Map<String, HsmStandIn.Command> commands )
   {
      commands.put( "EI", in -> {
         // The key type indicator and the public key encoding are read and not used, so any pair
         // may sign or carry keys; a payShield limits a private key's use by its key type
         // indicator.
         in.ch();
         int bits = Integer.parseInt( in.text( 4 ) );
         in.text( 2 );
         KeyPair pair = EmvCommands.generate( bits, in.more() ? in.data() : RSAKeyGenParameterSpec.F4.toByteArray() );
         return reply( data( pair.getPublic().getEncoded() ), data( privateUnderLmk( pair.getPrivate(), LMK ) ) );
      } );
      commands.put( "EO", in -> {
         in.text( 2 );
         return publicKeyMac( in.data(), LMK );
      } );
      commands.put( "EW", in -> {
         String ids = in.text( 6 );
         byte[] m = toSign( ids, in.data() );
         return data( rsa( Cipher.ENCRYPT_MODE, privateKey( in.data(), LMK ), m, ids ) );
      } );
      commands.put( "EY", in -> {
         String ids = in.text( 6 );
         byte[] signature = in.data();
         byte[] m = toSign( ids, in.data() );
         byte[] mac = in.bytes( 4 );
         byte[] der = in.data();
         HsmStandIn.checkMac( mac, der, LMK );
         boolean ok;
         try
         {
            Key key = KeyFactory.getInstance( "RSA" ).generatePublic( new X509EncodedKeySpec( der ) );
            ok = new BigInteger( 1, rsa( Cipher.DECRYPT_MODE, key, signature, ids ) ).equals( new BigInteger( 1, m ) );
         }
         catch( GeneralSecurityException x )
         {
            ok = false;
         }
         if( !ok ) throw new HsmStandIn.Refused( "02", "Signature fails" );
         return new byte[0];
      } );
      commands.put( "EM", in -> data( privateUnderLmk( privateKey( in.data(), OLD_LMK ), LMK ) ) );
      commands.put( "EU", in -> {
         byte[] mac = in.bytes( 4 );
         byte[] der = in.data();
         HsmStandIn.checkMac( mac, der, OLD_LMK );
         return publicKeyMac( der, LMK );
      } );
   }

   /** What the private key enciphers: the message or its hash, after a DigestInfo head for PKCS#1 with SHA-1 or MD5. */
   private static byte[] toSign( String ids, byte[] message ) throws Exception
   {
      // Only the hash identifier and the pad mode are acted on; the middle two characters, the
      // signature identifier, are never checked.
      boolean pkcs1 = ids.endsWith( "01" );
      switch( ids.substring( 0, 2 ) )
      {
         case "01": return reply( pkcs1 ? SHA1_INFO : new byte[0], MessageDigest.getInstance( "SHA-1" ).digest( message ) );
         case "02": return reply( pkcs1 ? MD5_INFO : new byte[0], MessageDigest.getInstance( "MD5" ).digest( message ) );
         case "03": return DataCommands.mdc2( message );
         case "04": return message;
         default: throw new HsmStandIn.Refused( "05", "Unknown hash identifier" );
      }
   }

   /** Raw RSA for pad mode 00, else PKCS#1 v1.5 type 1 padding. */
   private static byte[] rsa( int mode, Key key, byte[] data, String ids ) throws GeneralSecurityException
   {
      Cipher c = Cipher.getInstance( ids.endsWith( "01" ) ? "RSA/ECB/PKCS1Padding" : "RSA/ECB/NoPadding" );
      c.init( mode, key );
      return c.doFinal( data );
   }
}
