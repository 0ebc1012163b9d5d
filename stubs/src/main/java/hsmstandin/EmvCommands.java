// The HSM stand-in's EMV commands: QS signs static data for SDA, QK makes an ICC key pair and its certificate, QI
// makes an issuer key pair and its self-signed certificate request. The firmware number and card scheme are read and
// not used.
package hsmstandin;

import static hsmstandin.HsmStandIn.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;

class EmvCommands
{
   static void register( Map<String, HsmStandIn.Command> commands )
   {
      commands.put( "QS", in -> {
         byte[] dac = in.ch() == '0' ? in.hex( 4 ) : dac( clearKey( in.key() ), new String( in.data(), StandardCharsets.US_ASCII ) );
         byte[] head = reply( new byte[] { 3 }, hashAlg( in ), dac );
         byte[] sad = in.data();
         PrivateKey issuer = privateKey( in.data(), LMK );
         byte[] body = Arrays.copyOf( head, size( issuer ) - 22 );
         Arrays.fill( body, head.length, body.length, (byte) 0xBB );
         return recoverable( issuer, body, sad );
      } );
      commands.put( "QK", in -> {
         in.data();
         boolean crt = in.ch() == '1';
         KeyPair icc;
         if( in.ch() == '0' ) icc = generate( in );
         else
         {
            PrivateKey iccPrivate = privateKey( in.data(), LMK );
            byte[] der = in.data();
            checkMac( in.bytes( 4 ), der, LMK );
            icc = new KeyPair( KeyFactory.getInstance( "RSA" ).generatePublic( new X509EncodedKeySpec( der ) ), iccPrivate );
         }
         if( !"107".equals( in.text( 3 ) ) ) throw new Refused( "04", "The KEK is not a KEK" );
         byte[] kek = clearKey( in.key() );
         boolean zeroPad = in.ch() == '1';
         byte[] iv = in.ch() == '1' ? in.hex( 16 ) : null;
         boolean pinEncipherment = in.ch() == '1';
         byte[] head = reply( new byte[] { 4 }, in.hex( 20 ), in.hex( 10 ), hashAlg( in ), new byte[] { 1 } );
         byte[] sad = in.data();
         PrivateKey issuer = privateKey( in.data(), LMK );
         RSAPublicKey pub = (RSAPublicKey) icc.getPublic();
         byte[] mod = unsigned( pub.getModulus() ), exp = unsigned( pub.getPublicExponent() );
         int room = size( issuer ) - 42;
         byte[] left = Arrays.copyOf( mod, room );
         if( mod.length < room ) Arrays.fill( left, mod.length, room, (byte) 0xBB );
         byte[] remainder = mod.length > room ? Arrays.copyOfRange( mod, room, mod.length ) : new byte[0];
         byte[] hashed = pinEncipherment ? reply( remainder, exp ) : reply( remainder, exp, sad );
         byte[] cert = recoverable( issuer, reply( head, new byte[] { (byte) mod.length, (byte) exp.length }, left ), hashed );
         RSAPrivateCrtKey k = (RSAPrivateCrtKey) icc.getPrivate();
         int half = mod.length / 2;
         byte[] clear = crt ? reply( fixed( k.getPrimeP(), half ), fixed( k.getPrimeQ(), half ), fixed( k.getPrimeExponentP(), half ),
            fixed( k.getPrimeExponentQ(), half ), fixed( k.getCrtCoefficient(), half ) ) : fixed( k.getPrivateExponent(), mod.length );
         if( zeroPad ) clear = Arrays.copyOf( clear, (clear.length + 7) / 8 * 8 );
         return reply( data( pub.getEncoded() ), data( cert ), data( remainder ), data( des( true, kek, clear, iv ) ) );
      } );
      commands.put( "QI", in -> {
         KeyPair issuer = generate( in );
         in.ch();
         RSAPublicKey pub = (RSAPublicKey) issuer.getPublic();
         byte[] mod = unsigned( pub.getModulus() ), exp = unsigned( pub.getPublicExponent() );
         byte[] request = reply( in.hex( 8 ), in.hex( 4 ), in.data(), in.data(), hashAlg( in ),
            new byte[] { 1, (byte) mod.length, (byte) exp.length }, mod, exp );
         Signature signature = Signature.getInstance( "SHA1withRSA" );
         signature.initSign( issuer.getPrivate() );
         signature.update( request );
         return reply( data( pub.getEncoded() ), data( privateUnderLmk( issuer.getPrivate(), LMK ) ), data( reply( request, signature.sign() ) ) );
      } );
   }

   /** The hash algorithm indicator; only 01, SHA-1, is taken. */
   static byte[] hashAlg( Fields in ) throws Exception
   {
      byte[] id = in.hex( 2 );
      if( id[0] != 1 ) throw new Refused( "15", "Unsupported hash algorithm" );
      return id;
   }

   /** The data authentication code: the first 2 bytes of the MK-DAC's encryption of the rightmost 16 digits of PAN and PSN. */
   static byte[] dac( byte[] mkDac, String panAndPsn ) throws Exception
   {
      return Arrays.copyOf( des( true, mkDac, unhex( CardCommands.rightmost16( panAndPsn ) ), null ), 2 );
   }

   /** EMV signing with recovery: 6A, the body, SHA-1 of the body and the data after it, BC, raw RSA with the private key. */
   static byte[] recoverable( PrivateKey key, byte[] body, byte[] hashedAfter ) throws Exception
   {
      byte[] hash = MessageDigest.getInstance( "SHA-1" ).digest( reply( body, hashedAfter ) );
      Cipher rsa = Cipher.getInstance( "RSA/ECB/NoPadding" );
      rsa.init( Cipher.ENCRYPT_MODE, key );
      return rsa.doFinal( reply( new byte[] { 0x6A }, body, hash, new byte[] { (byte) 0xBC } ) );
   }

   /** A new key pair from the fields: modulus bits, the strong primes flag, which java.security has no use for, and the exponent. */
   static KeyPair generate( Fields in ) throws Exception
   {
      int bits = Integer.parseInt( in.text( 4 ) );
      in.ch();
      return generate( bits, in.data() );
   }

   static KeyPair generate( int bits, byte[] exponent ) throws Exception
   {
      KeyPairGenerator generator = KeyPairGenerator.getInstance( "RSA" );
      generator.initialize( new RSAKeyGenParameterSpec( bits, new BigInteger( 1, exponent ) ) );
      return generator.generateKeyPair();
   }

   static int size( PrivateKey key ) { return (((RSAKey) key).getModulus().bitLength() + 7) / 8; }

   static byte[] unsigned( BigInteger v )
   {
      byte[] b = v.toByteArray();
      return b[0] == 0 && b.length > 1 ? Arrays.copyOfRange( b, 1, b.length ) : b;
   }

   static byte[] fixed( BigInteger v, int length )
   {
      byte[] b = unsigned( v ), out = new byte[length];
      System.arraycopy( b, 0, out, length - b.length, b.length );
      return out;
   }
}
