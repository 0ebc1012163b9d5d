/*
 * Tests the symmetric key jobs: generating keys and random bytes, forming a key from components,
 * export and import under a ZMK, wrapping under a KEK, importing native keys, and migrating from
 * OLD_LMK, plus the inputs each refuses. Results are checked with kcv() and the base class's
 * clear(), which recover and test clear values locally. The two fixed double-length values CLEAR
 * and ZMK serve as both key material and components.
 */
package net.cytelin.securecrypto;

import static org.junit.Assert.*;

import com.platform7.securecrypto.Algorithm;
import com.platform7.securecrypto.CipherMode;
import com.platform7.securecrypto.Key;
import com.platform7.securecrypto.KeyAndCheckValue;
import com.platform7.securecrypto.KeyType;
import com.platform7.securecrypto.KeyUsage;
import com.platform7.securecrypto.PadMode;
import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.RefinedKeyUsage;
import com.platform7.securecrypto.Usage;

import hsmstandin.HsmStandIn;

import java.util.Arrays;

import org.junit.Test;

public class SymmetricKeyTest extends StandInTestBase
{
   private static final byte[] CLEAR = HsmStandIn.unhex( "0123456789ABCDEF1032547698BADCFE" );
   private static final byte[] ZMK = HsmStandIn.unhex( "89ABCDEF01234567FEDCBA9876543210" );

   /**
    * A check value is the first three bytes of encrypting eight zero bytes under the key. des()
    * uses triple DES for the 32-hex-digit keys here.
    */
   private static byte[] kcv( byte[] key ) throws Exception
   {
      return Arrays.copyOf( des( ENC, HsmStandIn.hex( key ), new byte[8], null ), 3 );
   }

   @Test
   public void generatedKeyHasOddParityAndItsCheckValue() throws Exception
   {
      ProtectedKey key = crypto.generateKey( RefinedKeyUsage.ZEK.getKeyUsageArray( 128 ), RefinedKeyUsage.ZEK, "PS9000", null );
      byte[] clear = clear( key );
      assertEquals( 16, clear.length );
      for( byte b : clear )
      {
         // Every DES key byte must have odd parity: an odd count of set bits, such as 0x01 with
         // one bit.
         assertEquals( 1, Integer.bitCount( b & 0xFF ) % 2 );
      }
      assertArrayEquals( kcv( clear ), crypto.calculateKeyCheckValue( key ) );
   }

   @Test
   public void randomBytesDifferBetweenCalls() throws Exception
   {
      byte[] a = crypto.generateRandom( 40 );
      byte[] b = crypto.generateRandom( 40 );
      assertEquals( 40, a.length );
      assertEquals( 40, b.length );
      // Two 40-byte draws are expected never to be equal.
      assertFalse( Arrays.equals( a, b ) );
   }

   @Test
   public void formedKeyIsTheXorOfItsComponents() throws Exception
   {
      // The expected key is the byte-wise XOR of the two clear components.
      byte[] xor = new byte[16];
      for( int i = 0; i < 16; i++ )
      {
         xor[i] = (byte) (CLEAR[i] ^ ZMK[i]);
      }
      KeyAndCheckValue formed = crypto.formSymmetricKeyFromComponents(
         new String[] { HsmStandIn.underLmk( CLEAR ), HsmStandIn.underLmk( ZMK ) }, RefinedKeyUsage.ZEK );
      assertArrayEquals( kcv( xor ), formed.getCheckValue() );
      // The formed key is returned under the LMK as text, so clearKey recovers its clear value for
      // comparison.
      assertArrayEquals( xor, HsmStandIn.clearKey( new String( formed.getKey() ) ) );
   }

   @Test
   public void keyExportedUnderZmkImportsBack() throws Exception
   {
      PS9000ProtectedKey zmk = key( HsmStandIn.hex( ZMK ), RefinedKeyUsage.ZMK );
      byte[] exported = crypto.exportEncipheredKey( zmk, key( HsmStandIn.hex( CLEAR ), RefinedKeyUsage.ZEK ) );
      // The export is "U" followed by 32 hex digits: the triple-DES ECB encryption of CLEAR's 16
      // bytes under the ZMK.
      assertEquals( "U" + HsmStandIn.hex( des( ENC, HsmStandIn.hex( ZMK ), CLEAR, null ) ), new String( exported ) );
      ProtectedKey imported = crypto.importEncipheredKey( exported, zmk );
      assertArrayEquals( kcv( CLEAR ), crypto.calculateKeyCheckValue( imported ) );
   }

   @Test
   public void wrappedKeyIsEncipheredUnderTheKek() throws Exception
   {
      // The KEK here uses ZMK's value with KEK usage. The 16-byte key is already two whole blocks,
      // so L0_00 padding adds nothing.
      byte[] wrapped = crypto.wrapKey( key( HsmStandIn.hex( ZMK ), RefinedKeyUsage.KEK ), PadMode.L0_00, CipherMode.ECB, null,
         key( HsmStandIn.hex( CLEAR ), RefinedKeyUsage.ZEK ) );
      // The wrapped result must equal plain ECB encryption under the KEK with no extra bytes.
      assertArrayEquals( des( ENC, HsmStandIn.hex( ZMK ), CLEAR, null ), wrapped );
   }

   @Test
   public void nativeDesKeyImports() throws Exception
   {
      byte[] nativeKey = HsmStandIn.underLmk( CLEAR ).getBytes();
      // The shorter overload takes just the device name, the native value and the usage, and must
      // give back the same clear key.
      ProtectedKey key = (ProtectedKey) crypto.importNativeKey( "PS9000", nativeKey, RefinedKeyUsage.ZEK, null, null, null, -1 );
      assertArrayEquals( kcv( CLEAR ), crypto.calculateKeyCheckValue( key ) );
      Key held = crypto.importNativeKey( KeyType.PROTECTED, "PS9000", 128, nativeKey, RefinedKeyUsage.ZEK,
         RefinedKeyUsage.ZEK.getKeyUsageArray( 128 ), null, null, -1 );
      assertEquals( KeyType.PROTECTED, held.getKeyType() );
      // The longer overload keeps the native bytes as the key value exactly.
      assertArrayEquals( nativeKey, held.getKeyValue() );
   }

   @Test
   public void keyUnderOldLmkMigrates() throws Exception
   {
      // The key is wrapped under OLD_LMK but tagged with the current check value. Migration must
      // rewrap it so its check value still matches CLEAR.
      PS9000ProtectedKey old = new PS9000ProtectedKey( RefinedKeyUsage.ZEK, crypto.getLMKCheckValue(),
         HsmStandIn.underLmk( CLEAR, HsmStandIn.OLD_LMK ).getBytes() );
      ProtectedKey migrated = (ProtectedKey) crypto.migrateKeyFromOldToNewMasterKey( old );
      assertArrayEquals( kcv( CLEAR ), crypto.calculateKeyCheckValue( migrated ) );
   }

   @Test
   public void generatedKeyIsOfThisHsmAndDescribed() throws Exception
   {
      // The generated 64-bit key must carry a master key identifier this client accepts.
      ProtectedKey key = crypto.generateKey( RefinedKeyUsage.ZEK.getKeyUsageArray( 64 ), 64 );
      assertTrue( crypto.isCanHandleMkId( key.getMKIdentifier() ) );
      assertEquals( "ZEK", crypto.getKeyDescription( key ) );
   }

   @Test
   public void refusesWhatTheseJobsDoNotTake() throws Exception
   {
      final PS9000ProtectedKey zek = key( HsmStandIn.hex( CLEAR ), RefinedKeyUsage.ZEK );
      final PS9000ProtectedKey kek = key( HsmStandIn.hex( ZMK ), RefinedKeyUsage.KEK );
      final KeyUsage[] rsa = { new KeyUsage( Usage.SIGN, Algorithm.RSA ) };
      refused( () -> crypto.generateRandom( -1 ) );
      // Symmetric generation is refused for RSA usage, in both overloads.
      refused( () -> crypto.generateKey( rsa, RefinedKeyUsage.ZEK, "PS9000", null ) );
      refused( () -> crypto.generateKey( rsa, 1024 ) );
      // Export needs a ZMK; a KEK in its place is refused.
      refused( () -> crypto.exportEncipheredKey( kek, zek ) );
      // Wrapping is refused under a ZEK, and also with PKCS1 padding under a real KEK.
      refused( () -> crypto.wrapKey( zek, PadMode.L0_00, CipherMode.ECB, null, zek ) );
      refused( () -> crypto.wrapKey( kek, PadMode.PKCS1, CipherMode.ECB, null, zek ) );
      // Keys named for the RG7000 device are refused by both import overloads.
      refused( () -> crypto.importNativeKey( "RG7000", zek.getKeyValue(), RefinedKeyUsage.ZEK, null, null, null, -1 ) );
      refused( () -> crypto.importNativeKey( KeyType.PROTECTED, "RG7000", 128, zek.getKeyValue(), RefinedKeyUsage.ZEK,
         rsa, null, null, -1 ) );
      // An arbitrary three-byte identifier is not accepted as this HSM's.
      assertFalse( crypto.isCanHandleMkId( new byte[] { 1, 2, 3 } ) );
   }
}
