package net.cytelin.securecrypto;

import static hsmstandin.HsmStandIn.*;
import static org.junit.Assert.*;

import com.platform7.hsm.HsmException;
import com.platform7.securecrypto.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class EmvTest extends StandInTestBase
{
   private static final String PAN = "4761739001010119", KEK = "0123456789ABCDEF1C1C1C1C1C1C1C1C";
   /**
    * EXPIRY holds 12 and 30, one byte each, and appears in certificates as the hex digits 1230.
    */
   private static final byte[] EXPIRY = { 0x12, 0x30 }, SERIAL = { 1, 2, 3 }, SAD = "static data".getBytes();
   /**
    * issuer and issuerKey are set once in makeIssuerKey and shared by every test, so the tests
    * only sign with them and never change them.
    */
   private static KeyPair issuer;
   private static ProtectedKey issuerKey;

   @BeforeClass
   public static void makeIssuerKey() throws Exception
   {
      issuer = pair( 1024 );
      issuerKey = signingKey( issuer );
   }

   @Test
   public void sdaSignatureHoldsDacAndHash() throws Exception
   {
      // In this overload the 2-byte DAC is given directly.
      byte[] body = open( crypto.generateSdaSignature( new byte[] { (byte) 0xDA, 0x0C }, SAD, HashAlgorithm.SHA1, issuerKey ), SAD );
      // A 1024-bit signature recovers to 128 bytes. Removing the 0x6A header, the 20-byte hash and
      // the 0xBC trailer leaves 106 body bytes. The body holds two leading bytes, the DAC DA0C,
      // then 102 padding bytes of BB.
      assertTrue( hex( body ).matches( "0301DA0C(BB){102}" ) );

      String mkDac = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";
      // Here the DAC is derived from the MK_DAC key, the PAN and a one-byte sequence value.
      byte[] signature = crypto.generateSdaSignature( key( mkDac, RefinedKeyUsage.MK_DAC ), PAN, new byte[] { 1 }, SAD, HashAlgorithm.SHA1, issuerKey );
      // The expected DAC input drops the first two PAN digits and appends the sequence as hex.
      // That gives "6173900101011901", 8 bytes, triple-DES ECB encrypted under the MK_DAC key. Its
      // first two bytes must sit at body offsets 2 and 3.
      byte[] y = des( ENC, mkDac, unhex( (PAN + "01").substring( 2 ) ), null );
      assertArrayEquals( Arrays.copyOf( y, 2 ), Arrays.copyOfRange( open( signature, SAD ), 2, 4 ) );
      // A null sequence value is expected to behave as the byte 00.
      signature = crypto.generateSdaSignature( key( mkDac, RefinedKeyUsage.MK_DAC ), PAN, null, SAD, HashAlgorithm.SHA1, issuerKey );
      y = des( ENC, mkDac, unhex( (PAN + "00").substring( 2 ) ), null );
      assertArrayEquals( Arrays.copyOf( y, 2 ), Arrays.copyOfRange( open( signature, SAD ), 2, 4 ) );
   }

   @Test
   public void ddaDataCertifiesIccKey() throws Exception
   {
      byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };
      // Generates a 768-bit CRT ICC key with exponent 3 and returns its private parts enciphered
      // under the KEK, CBC with this IV.
      EmvDdaData dda = crypto.generateEmvDdaData( RsaKeyType.CRT, 768, new byte[] { 3 }, key( KEK, RefinedKeyUsage.KEK ), PrimeStrength.STANDARD,
         PadMode.L0_00, CipherMode.CBC, iv, EmvCertificateType.ICC_PUBLIC_KEY, CardScheme.VISA, HashAlgorithm.SHA1, SignatureAlgorithm.RSA,
         PAN, EXPIRY, SERIAL, SAD, issuerKey );
      RSAPublicKey icc = certified( dda, SAD );
      assertEquals( BigInteger.valueOf( 3 ), icc.getPublicExponent() );
      byte[] crt = des( DEC, KEK, dda.getIccPrivateKeyUnderKek(), iv );
      // For a 768-bit modulus each CRT prime is 384 bits, 48 bytes. p is bytes 0 to 47 and q is
      // bytes 48 to 95 of the deciphered block.
      BigInteger p = new BigInteger( 1, Arrays.copyOf( crt, 48 ) ), q = new BigInteger( 1, Arrays.copyOfRange( crt, 48, 96 ) );
      assertEquals( icc.getModulus(), p.multiply( q ) );

      KeyPair given = pair( 512 );
      // The given public key is presented with a MAC computed under the LMK, as the device
      // requires to accept it.
      dda = generateWithGivenKey( given, key( KEK, RefinedKeyUsage.KEK ), publicKeyMac( given.getPublic().getEncoded(), LMK ) );
      // generateWithGivenKey asks for a PIN encipherment certificate, so an empty array stands in
      // for the static data in the hash.
      assertEquals( given.getPublic(), certified( dda, new byte[0] ) );
      // MODEXP with NoPadding and ECB, with no IV, means the deciphered bytes are just the private
      // exponent as an unsigned big-endian number.
      BigInteger d = new BigInteger( 1, des( DEC, KEK, dda.getIccPrivateKeyUnderKek(), null ) );
      assertEquals( ((RSAPrivateKey) given.getPrivate()).getPrivateExponent(), d );
   }

   @Test
   public void issuerCertRequestIsSelfSigned() throws Exception
   {
      // The public exponent bytes 01 00 01 give 65537.
      IssuerCertRequest request = crypto.generateIssuerCertRequest( 1024, new byte[] { 1, 0, 1 }, CardScheme.MASTERCARD, HashAlgorithm.SHA1,
         SignatureAlgorithm.RSA, "547612", EXPIRY, new byte[] { 0, 0, 0, 1 }, SERIAL, PrimeStrength.STRONG );
      RSAPublicKey pub = (RSAPublicKey) KeyFactory.getInstance( "RSA" ).generatePublic( new X509EncodedKeySpec( request.getPublicKey() ) );
      assertEquals( BigInteger.valueOf( 65537 ), pub.getPublicExponent() );
      assertEquals( pub.getModulus(), ((RSAPrivateKey) privateKey( request.getPrivateKeyUnderLmk(), LMK )).getModulus() );
      byte[] r = request.getRequest();
      // The last 128 bytes of the request are the 1024-bit signature. n is where it starts, and
      // everything before n is signed.
      int n = r.length - 128;
      // The request opens with six bytes: the BIN 547612 padded with FF, then the expiry 1230.
      assertEquals( "547612FF1230", hex( Arrays.copyOf( r, 6 ) ) );
      // The 128-byte modulus ends three bytes before the signature starts.
      assertEquals( pub.getModulus(), new BigInteger( 1, Arrays.copyOfRange( r, n - 131, n - 3 ) ) );
      Signature signature = Signature.getInstance( "SHA1withRSA" );
      signature.initVerify( pub );
      signature.update( r, 0, n );
      assertTrue( signature.verify( r, n, 128 ) );
   }

   @Test
   public void deviceRefusesWrongKeys() throws Exception
   {
      ProtectedKey zmk = key( KEK, RefinedKeyUsage.ZMK );
      // A ZMK used as the issuer signing key must be refused with device error code 15.
      assertRefused( "15", () -> crypto.generateSdaSignature( new byte[] { 1, 2 }, SAD, HashAlgorithm.SHA1, zmk ) );
      KeyPair given = pair( 512 );
      byte[] mac = publicKeyMac( given.getPublic().getEncoded(), LMK );
      // A ZMK in place of the KEK gives error code 04. The MAC is still valid here, so the key
      // type is what is rejected.
      assertRefused( "04", () -> generateWithGivenKey( given, zmk, mac ) );
      // Flipping one bit of the public key MAC, with a proper KEK, must give error code 01.
      mac[0] ^= 1;
      assertRefused( "01", () -> generateWithGivenKey( given, key( KEK, RefinedKeyUsage.KEK ), mac ) );
   }

   /**
    * Checks that the call fails and that the cause is an HsmException whose extended message is
    * "error code " plus the expected code. The cast fails the test if the cause has any other
    * type.
    */
   private static void assertRefused( String errorCode, ThrowingRunnable call )
   {
      SecureCryptoException x = assertThrows( SecureCryptoException.class, call );
      assertEquals( "error code " + errorCode, ((HsmException) x.getCause()).getExtendedMsg() );
   }

   /**
    * Builds DDA data around a caller-supplied pair: the public DER with its MAC as an authentic
    * key, and the private key wrapped under the LMK as a protected key. It asks for MODEXP, no
    * padding, ECB with no IV and a PIN encipherment certificate.
    */
   private static EmvDdaData generateWithGivenKey( KeyPair given, ProtectedKey kek, byte[] mac ) throws Exception
   {
      PS9000AuthenticKey pub = new PS9000AuthenticKey( 512, new KeyUsage( Usage.VERIFY, Algorithm.RSA_ALL ), crypto.getLMKCheckValue(),
         given.getPublic().getEncoded(), mac );
      return crypto.generateEmvDdaData( RsaKeyType.MODEXP, signingKey( given ), pub, kek, PadMode.NoPadding, CipherMode.ECB, null,
         EmvCertificateType.ICC_PIN_ENCIPHERMENT, CardScheme.VISA, HashAlgorithm.SHA1, SignatureAlgorithm.RSA, PAN, EXPIRY, SERIAL, SAD, issuerKey );
   }

   /** The certified ICC public key; the certificate's hash takes the static data only for an ICC public key certificate. */
   private static RSAPublicKey certified( EmvDdaData dda, byte[] hashedSad ) throws Exception
   {
      RSAPublicKey icc = (RSAPublicKey) KeyFactory.getInstance( "RSA" ).generatePublic( new X509EncodedKeySpec( dda.getIccPublicKey() ) );
      byte[] remainder = dda.getIccPublicKeyRemainder();
      // The hash that follows the body covers the ICC key remainder, the public exponent's
      // big-endian bytes (one byte, 03, for exponent 3) and then hashedSad.
      byte[] body = open( dda.getIccCertificate(), reply( remainder, icc.getPublicExponent().toByteArray(), hashedSad ) );
      // The first 13 body bytes are 04, the 16-digit PAN padded to 10 bytes with FF, and the
      // expiry 1230.
      assertEquals( "04" + PAN + "FFFF1230", hex( Arrays.copyOf( body, 13 ) ) );
      // Body byte 18 gives the ICC modulus length. The certificate carries that length minus the
      // remainder's length from offset 20, and the remainder completes the modulus.
      byte[] modulus = reply( Arrays.copyOfRange( body, 20, 20 + body[18] - remainder.length ), remainder );
      assertEquals( icc.getModulus(), new BigInteger( 1, modulus ) );
      return icc;
   }

   private static byte[] open( byte[] signature, byte[] hashedAfter ) throws Exception
   {
      Cipher rsa = Cipher.getInstance( "RSA/ECB/NoPadding" );
      // With NoPadding, decrypt mode on the issuer public key is the raw RSA public operation. It
      // recovers the signed block unchanged.
      rsa.init( DEC, issuer.getPublic() );
      byte[] m = rsa.doFinal( signature );
      assertEquals( 0x6A, m[0] );
      assertEquals( (byte) 0xBC, m[m.length - 1] );
      // The SHA-1 occupies the 20 bytes just before the trailer. For a 128-byte block the body is
      // bytes 1 to 106.
      byte[] body = Arrays.copyOfRange( m, 1, m.length - 21 );
      MessageDigest sha1 = MessageDigest.getInstance( "SHA-1" );
      sha1.update( body );
      // The digest covers the body followed by hashedAfter, so data outside the signature is bound
      // to it.
      assertArrayEquals( sha1.digest( hashedAfter ), Arrays.copyOfRange( m, m.length - 21, m.length - 1 ) );
      return body;
   }

   private static KeyPair pair( int bits ) throws Exception
   {
      KeyPairGenerator generator = KeyPairGenerator.getInstance( "RSA" );
      generator.initialize( bits );
      return generator.generateKeyPair();
   }

   private static ProtectedKey signingKey( KeyPair pair ) throws Exception
   {
      // The key size comes from the modulus bit length, so a 512-bit or 1024-bit pair is labelled
      // correctly.
      int bits = ((RSAPublicKey) pair.getPublic()).getModulus().bitLength();
      // The wrapped key carries the client's current LMK check value.
      return new PS9000ProtectedKey( bits, new KeyUsage( Usage.SIGN, Algorithm.RSA_ALL ), crypto.getLMKCheckValue(), privateUnderLmk( pair.getPrivate(), LMK ) );
   }
}
