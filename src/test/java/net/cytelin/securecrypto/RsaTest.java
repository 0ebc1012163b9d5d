/*
 * Tests RSA signing and verification, RSA key pair generation, importing a public key together
 * with its MAC, and moving RSA keys from OLD_LMK to the current LMK. A single 512-bit JCE key
 * pair, made once per class, is the reference. privateKey and publicKey wrap it under whichever
 * LMK a test names, so the same pair can be presented under either master key. Signatures are
 * cross-checked with java.security.Signature. Refusals are SecureCryptoExceptions through
 * refused().
 */
package net.cytelin.securecrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.platform7.securecrypto.Algorithm;
import com.platform7.securecrypto.AuthenticKey;
import com.platform7.securecrypto.Component;
import com.platform7.securecrypto.HashAlgorithm;
import com.platform7.securecrypto.HashParams;
import com.platform7.securecrypto.KeyPair;
import com.platform7.securecrypto.KeyType;
import com.platform7.securecrypto.KeyUsage;
import com.platform7.securecrypto.PKIKeyType;
import com.platform7.securecrypto.PadMode;
import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.RefinedKeyUsage;
import com.platform7.securecrypto.RsaKeyGenOptions;
import com.platform7.securecrypto.SCIKey;
import com.platform7.securecrypto.Usage;

import hsmstandin.HsmStandIn;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class RsaTest extends StandInTestBase
{
   private static final KeyUsage SIGN = new KeyUsage( Usage.SIGN, Algorithm.RSA_ALL );
   /**
    * SHA1 carries no key, which the RSA hashes take.
    */
   private static final HashParams SHA1 = new HashParams( HashAlgorithm.SHA1, null );
   private static final byte[] MESSAGE = "pay on demand".getBytes();
   private static java.security.KeyPair jce;

   @BeforeClass
   public static void makeKeyPair() throws Exception
   {
      KeyPairGenerator g = KeyPairGenerator.getInstance( "RSA" );
      g.initialize( 512 );
      jce = g.generateKeyPair();
   }

   private static PS9000ProtectedKey privateKey( byte[] lmk ) throws Exception
   {
      // The key is always tagged with the client's current LMK check value, even when wrapped
      // under OLD_LMK. The migration test depends on this.
      return new PS9000ProtectedKey( 512, SIGN, crypto.getLMKCheckValue(), HsmStandIn.privateUnderLmk( jce.getPrivate(), lmk ) );
   }

   private static PS9000AuthenticKey publicKey( byte[] lmk ) throws Exception
   {
      byte[] der = jce.getPublic().getEncoded();
      // The MAC binds the DER public key to the chosen LMK. A MAC made under OLD_LMK does not
      // verify against the current LMK.
      return new PS9000AuthenticKey( 512, SIGN, crypto.getLMKCheckValue(), der, HsmStandIn.publicKeyMac( der, lmk ) );
   }

   /**
    * Verifies PKCS#1 v1.5 with SHA-1 over MESSAGE only, so it checks signatures made over MESSAGE.
    */
   private static boolean verifies( PublicKey key, byte[] signature ) throws Exception
   {
      Signature s = Signature.getInstance( "SHA1withRSA" );
      s.initVerify( key );
      s.update( MESSAGE );
      return s.verify( signature );
   }

   /**
    * Produces the reference signature over MESSAGE with the JCE private key and the named
    * algorithm.
    */
   private static byte[] jceSign( String alg ) throws Exception
   {
      Signature s = Signature.getInstance( alg );
      s.initSign( jce.getPrivate() );
      s.update( MESSAGE );
      return s.sign();
   }

   @Test
   public void generatesKeyPairThatSignsAndVerifies() throws Exception
   {
      // Requests a 512-bit signature-only pair with exponent 3. Both properties are then checked
      // on the decoded DER public key.
      KeyPair pair = crypto.generateKey( new RsaKeyGenOptions( PKIKeyType.SIGNATURE_ONLY, 512, new byte[] { 3 }, SIGN ) );
      byte[] der = pair.getPublicKey().getDEREncodedKey();
      RSAPublicKey pub = (RSAPublicKey) KeyFactory.getInstance( "RSA" ).generatePublic( new X509EncodedKeySpec( der ) );
      assertEquals( 512, pub.getModulus().bitLength() );
      assertEquals( BigInteger.valueOf( 3 ), pub.getPublicExponent() );

      byte[] signature = crypto.signMessage( MESSAGE, SHA1, PadMode.PKCS1, pair.getPrivateKey() );
      assertTrue( crypto.verifyMessageSignature( MESSAGE, SHA1, PadMode.PKCS1, pair.getPublicKey(), signature ) );
      assertTrue( verifies( pub, signature ) );
      // A signature over other data must raise an exception; verifyMessageSignature does not
      // return false for a mismatch.
      refused( () -> crypto.verifyMessageSignature( new byte[9], SHA1, PadMode.PKCS1, pair.getPublicKey(), signature ) );
   }

   @Test
   public void signsAsAsked() throws Exception
   {
      ProtectedKey key = privateKey( HsmStandIn.LMK );
      // PKCS#1 v1.5 signing is deterministic, so the HSM's MD5 signature must equal the JCE one
      // byte for byte.
      assertArrayEquals( jceSign( "MD5withRSA" ), crypto.signMessage( MESSAGE, new HashParams( HashAlgorithm.MD5, null ), PadMode.PKCS1, key ) );

      RSAPublicKey pub = (RSAPublicKey) jce.getPublic();
      // With no hash and no padding the message is signed raw. Raising the 13-byte result to e mod
      // n must give back MESSAGE as an unsigned number.
      byte[] raw = crypto.signMessage( MESSAGE, null, PadMode.NoPadding, key );
      assertEquals( new BigInteger( 1, MESSAGE ), new BigInteger( 1, raw ).modPow( pub.getPublicExponent(), pub.getModulus() ) );
   }

   @Test
   public void refusesSignaturesThatDoNotVerify() throws Exception
   {
      byte[] signature = jceSign( "SHA1withRSA" );
      AuthenticKey key = publicKey( HsmStandIn.LMK );
      // One bit of byte 10 is flipped for the first check and then flipped back. The next two
      // checks therefore fail only because of the OLD_LMK MAC or the MULTOS4 hash.
      signature[10] ^= 1;
      refused( () -> crypto.verifyMessageSignature( MESSAGE, SHA1, PadMode.PKCS1, key, signature ) );
      signature[10] ^= 1;
      refused( () -> crypto.verifyMessageSignature( MESSAGE, SHA1, PadMode.PKCS1, publicKey( HsmStandIn.OLD_LMK ), signature ) );
      refused( () -> crypto.verifyMessageSignature( MESSAGE, new HashParams( HashAlgorithm.MULTOS4, null ), PadMode.PKCS1, key, signature ) );
   }

   @Test
   public void importsPublicKeyWithItsMac() throws Exception
   {
      // The native value of a public key built under the current LMK, as it would be stored.
      byte[] value = publicKey( HsmStandIn.LMK ).getKeyValue();
      KeyUsage[] usage = { SIGN };
      // Importing checks the MAC and exposes the DER key unchanged.
      AuthenticKey key = (AuthenticKey) crypto.importNativeKey( KeyType.AUTHENTIC, "PS9000", 512, value, RefinedKeyUsage.RSA_PUB, usage, null, null, -1 );
      assertArrayEquals( jce.getPublic().getEncoded(), key.getDEREncodedKey() );

      // Changing the value's last byte must make the import fail.
      value[value.length - 1] ^= 1;
      refused( () -> crypto.importNativeKey( KeyType.AUTHENTIC, "PS9000", 512, value, RefinedKeyUsage.RSA_PUB, usage, null, null, -1 ) );
   }

   @Test
   public void migratesRsaKeysToTheNewLmk() throws Exception
   {
      // Both keys start under OLD_LMK and are rewrapped under the current LMK.
      ProtectedKey priv = (ProtectedKey) crypto.migrateKeyFromOldToNewMasterKey( privateKey( HsmStandIn.OLD_LMK ) );
      AuthenticKey pub = (AuthenticKey) crypto.migrateKeyFromOldToNewMasterKey( publicKey( HsmStandIn.OLD_LMK ) );

      // The migrated private key must unwrap, under the current LMK, to the same JCE private key.
      assertEquals( jce.getPrivate(), HsmStandIn.privateKey( priv.getKeyValue(), HsmStandIn.LMK ) );
      // The migrated public key's MAC must equal one computed directly under the current LMK.
      assertArrayEquals( publicKey( HsmStandIn.LMK ).getMAC(), pub.getMAC() );
   }

   @Test
   public void refusesWhatTheseJobsDoNotTake() throws Exception
   {
      // A null key type is refused.
      refused( () -> crypto.generateKey( new RsaKeyGenOptions( null, 512, null, SIGN ) ) );

      PS9000ProtectedKey des = key( "0123456789ABCDEFFEDCBA9876543210", RefinedKeyUsage.ZEK );
      refused( () -> crypto.signMessage( MESSAGE, SHA1, PadMode.PKCS1, des ) );
      ProtectedKey priv = privateKey( HsmStandIn.LMK );
      // A CBC hash algorithm is refused for RSA signing, even with a valid private key.
      refused( () -> crypto.signMessage( MESSAGE, new HashParams( HashAlgorithm.CBC_P0K1M8, null ), PadMode.PKCS1, priv ) );

      // The same valid key value, but labelled for the RG7000 device, is refused for migration.
      SCIKey other = new SCIKey( new byte[3], "RG7000", new KeyUsage[] { SIGN }, Component.Complete, KeyType.PROTECTED, 512, 1,
            "RSAPRV".getBytes(), priv.getKeyValue() );
      refused( () -> crypto.migrateKeyFromOldToNewMasterKey( other ) );
      // A public key whose MAC is already under the current LMK is refused for migration.
      refused( () -> crypto.migrateKeyFromOldToNewMasterKey( publicKey( HsmStandIn.LMK ) ) );
   }
}
