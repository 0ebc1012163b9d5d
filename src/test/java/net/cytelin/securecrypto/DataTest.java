/*
 * Checks data operations against the same computations done locally with javax.crypto through
 * des() and MessageDigest. It covers image enciphering in ECB and CBC, re-enciphering between two
 * keys, wholesale and retail MACs, CBC-based hashes, SHA-1, MD5 and MDC-2, and the inputs each of
 * these refuses. Keys are built from clear halves through the base class's key() helper, so each
 * expected value can be computed independently of the HSM.
 */
package net.cytelin.securecrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.platform7.securecrypto.CipherMode;
import com.platform7.securecrypto.EncDec;
import com.platform7.securecrypto.FragmentSetArray;
import com.platform7.securecrypto.HashAlgorithm;
import com.platform7.securecrypto.HashParams;
import com.platform7.securecrypto.MacParams;
import com.platform7.securecrypto.RefinedKeyUsage;
import com.platform7.securecrypto.SecureCryptoException;

import hsmstandin.HsmStandIn;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

public class DataTest extends StandInTestBase
{
   /**
    * K1 + K2 is a double-length key. Triple DES uses it as K1 K2 K1, which is why the expected
    * values pass K1 + K2 + K1 explicitly.
    */
   private static final String K1 = "0123456789ABCDEF", K2 = "FEDCBA9876543210";
   /**
    * DATA is 20 bytes. BLOCKS keeps its first 16, exactly two DES blocks, because cipherImage
    * refuses input that is not whole blocks.
    */
   private static final byte[] DATA = "Twenty bytes of text".getBytes(), BLOCKS = Arrays.copyOf( DATA, 16 );
   private static final byte[] IV = HsmStandIn.unhex( "1122334455667788" );

   @Test
   public void ciphersImage() throws Exception
   {
      PS9000ProtectedKey zek = key( K1 + K2, RefinedKeyUsage.ZEK );
      byte[] ecb = crypto.cipherImage( BLOCKS, EncDec.encrypt, zek, CipherMode.ECB, null );
      assertArrayEquals( des( ENC, K1 + K2 + K1, BLOCKS, null ), ecb );
      assertArrayEquals( BLOCKS, crypto.cipherImage( ecb, EncDec.decrypt, zek, CipherMode.ECB, null ) );
      // CBC uses the given IV on both encrypt and decrypt. The ciphertext must match javax.crypto
      // CBC under the same IV.
      byte[] cbc = crypto.cipherImage( BLOCKS, EncDec.encrypt, zek, CipherMode.CBC, IV );
      assertArrayEquals( des( ENC, K1 + K2 + K1, BLOCKS, IV ), cbc );
      assertArrayEquals( BLOCKS, crypto.cipherImage( cbc, EncDec.decrypt, zek, CipherMode.CBC, IV ) );
   }

   @Test
   public void reEnciphersData() throws Exception
   {
      PS9000ProtectedKey from = key( K1 + K2, RefinedKeyUsage.ZEK ), to = key( K2 + K1, RefinedKeyUsage.ZEK );
      byte[] enciphered = des( ENC, K1 + K2 + K1, BLOCKS, null );
      // Data enciphered in ECB under from comes back enciphered in CBC under to. The input IV is
      // null because ECB takes none, and IV is used on the output side.
      byte[] out = crypto.reEncipherData( from, to, CipherMode.ECB, CipherMode.CBC, null, IV, enciphered );
      // to holds K2 + K1, so its triple-DES key is K2 K1 K2.
      assertArrayEquals( BLOCKS, des( DEC, K2 + K1 + K2, out, IV ) );
   }

   @Test
   public void macsWholesaleAndRetail() throws Exception
   {
      PS9000ProtectedKey mk = key( K1 + K2, RefinedKeyUsage.MK_SMI );
      // The MACs pad with zero bytes to a whole block: 20 bytes become 24, three blocks.
      byte[] padded = Arrays.copyOf( DATA, 24 );
      // The wholesale MAC is the last 8-byte block, bytes 16 to 23, of triple-DES CBC with a zero
      // IV.
      byte[] alg1 = Arrays.copyOfRange( des( ENC, K1 + K2 + K1, padded, new byte[8] ), 16, 24 );
      // The retail MAC runs single-DES CBC under the left half K1, then decrypts the last block
      // under K2 and encrypts it again under K1.
      byte[] h = Arrays.copyOfRange( des( ENC, K1, padded, new byte[8] ), 16, 24 );
      byte[] alg3 = des( ENC, K1, des( DEC, K2, h, null ), null );
      assertArrayEquals( alg1, crypto.mac( DATA, new MacParams( mk, MacParams.MacType.WHOLESALE_MAC ) ) );
      assertArrayEquals( alg3, crypto.mac( DATA, new MacParams( mk, MacParams.MacType.RETAIL_MAC ) ) );
      // The CBC hash algorithms carry the key in HashParams and must equal the two MACs: K1M8 the
      // wholesale one, K2M8 the retail one.
      assertArrayEquals( alg1, crypto.buildHash( DATA, null, new HashParams( HashAlgorithm.CBC_P0K1M8, mk ) ) );
      assertArrayEquals( alg3, crypto.buildHash( DATA, null, new HashParams( HashAlgorithm.CBC_P0K2M8, mk ) ) );
   }

   @Test
   public void buildsHashes() throws Exception
   {
      assertArrayEquals( MessageDigest.getInstance( "SHA-1" ).digest( DATA ), crypto.buildHash( DATA, null, new HashParams( HashAlgorithm.SHA1, null ) ) );
      assertArrayEquals( MessageDigest.getInstance( "MD5" ).digest( DATA ), crypto.buildHash( DATA, null, new HashParams( HashAlgorithm.MD5, null ) ) );
      // the published MDC-2 test vector
      byte[] fox = "The quick brown fox jumps over the lazy dog".getBytes();
      // The MDC-2 result is 16 bytes, shown as 32 hex digits.
      assertEquals( "000ED54E093D61679AEFBEAE05BFE33A", HsmStandIn.hex( crypto.buildHash( fox, null, new HashParams( HashAlgorithm.ISO10118_2, null ) ) ) );
   }

   @Test
   public void refusesWhatItCannotDo() throws Exception
   {
      PS9000ProtectedKey zek = key( K1 + K2, RefinedKeyUsage.ZEK );
      // A null direction is refused, not defaulted to encrypt or decrypt.
      assertThrows( SecureCryptoException.class, () -> crypto.cipherImage( BLOCKS, null, zek, CipherMode.ECB, null ) );
      // The full 20-byte DATA is refused in ECB because 20 is not a multiple of 8.
      assertThrows( SecureCryptoException.class, () -> crypto.cipherImage( DATA, EncDec.encrypt, zek, CipherMode.ECB, null ) );
      assertThrows( SecureCryptoException.class, () -> crypto.mac( DATA, new MacParams( zek, null ) ) );
      HashParams sha1 = new HashParams( HashAlgorithm.SHA1, null );
      // Supplying any FragmentSetArray, even an empty one, is refused for hashing.
      assertThrows( SecureCryptoException.class, () -> crypto.buildHash( DATA, new FragmentSetArray(), sha1 ) );
      assertThrows( SecureCryptoException.class, () -> crypto.buildHash( DATA, null, new HashParams( HashAlgorithm.NO_HASH, null ) ) );
   }
}
