/*
 * Checks CVV generation, PIN translation, EMV and GlobalPlatform key derivation and MULTOS KTU
 * translation. Each result is compared with a value the test computes itself with DES, SHA-1 or
 * the JDK's RSA. A last test expects bad input to be refused. Derived keys come back under a KEK
 * built from K3, so the helpers decrypt them under K3 and check the check value: the first 3 bytes
 * of eight zero bytes encrypted under the expected key.
 */
package net.cytelin.securecrypto;

import static com.platform7.securecrypto.PINBlockFormat.*;
import static com.platform7.securecrypto.RefinedKeyUsage.*;
import static hsmstandin.HsmStandIn.hex;
import static hsmstandin.HsmStandIn.unhex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.platform7.securecrypto.*;

import hsmstandin.HsmStandIn;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Test;

public class CardTest extends StandInTestBase
{
   static final String K1 = "0123456789ABCDEFFEDCBA9876543210", K2 = "1F2E3D4C5B6A79880123456789ABCDEF", K3 = "C1C1C1C1C1C1C1C1E0E0E0E0E0E0E0E0",
      PAN = "4123456789012345";

   @Test
   public void generatesCvv() throws Exception
   {
      ProtectedKey cvk = key( K1, CVK );
      // The expected CVV2 swaps the expiry 0187 to 8701 and uses service code 000, not the 101
      // passed in.
      assertEquals( "561", crypto.generateCVV( CvvType.CVV, cvk, PAN, "0187", "101" ) );
      assertEquals( cvv( PAN + "8701000" ), crypto.generateCVV( CvvType.CVV2, cvk, PAN, "0187", "101" ) );
   }

   @Test
   public void translatesPin() throws Exception
   {
      // This is 0000 followed by the 12 PAN digits before the check digit: 412345678901234 gives
      // 345678901234.
      byte[] account = unhex( "0000345678901234" );
      byte[] block = des( ENC, K1, xor( unhex( "041234FFFFFFFFFF" ), account ), null );
      byte[] out = crypto.translatePin( key( K1, ZPK ), key( K2, ZPK ), block, ISO_0, PAN, ISO_3 );
      // An ISO 3 block is 3, the length 4 and the PIN 1234, padded with random digits from A to F,
      // so only the pattern can be checked.
      assertTrue( hex( xor( des( DEC, K2, out, null ), account ) ).matches( "341234[A-F]{10}" ) );
      out = crypto.translatePINFormat( key( K1, ZPK ), block, ISO_0, PAN, ISO_1, OutputEncMode.ENCRYPT_UNDER_ZPK );
      // ISO 1 is not XORed with the PAN, so the decrypted block begins 141234 directly.
      assertTrue( hex( des( DEC, K1, out, null ) ).startsWith( "141234" ) );

      // For a 12-digit PAN, 41234567890 is left once the check digit is dropped, and it is zero
      // padded to 041234567890.
      byte[] shortPanBlock = xor( unhex( "055555FFFFFFFFFF" ), unhex( "0000041234567890" ) );
      out = crypto.translatePin( key( K1, ZPK ), key( K2, ZPK ), des( ENC, K1, shortPanBlock, null ), ISO_0, "412345678901", ISO_0 );
      assertArrayEquals( des( ENC, K2, shortPanBlock, null ), out );
   }

   @Test
   public void derivesEmvCardKey() throws Exception
   {
      ProtectedKey mk = key( K1, MK_AC ), kek = key( K3, KEK );
      // Options A and B agree here: both take the rightmost 16 digits of the PAN and PSN 01, which
      // is 2345678901234501.
      assertEmvKey( "2345678901234501", crypto.deriveEmvCardKey( mk, DerivationOption.A, PAN, new byte[] { 1 }, kek, null, null ) );
      assertEmvKey( "2345678901234501", crypto.deriveEmvCardKey( mk, DerivationOption.B, PAN, new byte[] { 1 }, kek, null, null ) );
      // For a 19-digit PAN with no PSN, the expected value is SHA-1 over 0, the PAN, 678 and 00,
      // decimalised and cut to 16 digits.
      String y = decimalise( hex( MessageDigest.getInstance( "SHA-1" ).digest( unhex( "0" + PAN + "67800" ) ) ) );
      assertEmvKey( y.substring( 0, 16 ), crypto.deriveEmvCardKey( mk, DerivationOption.B, PAN + "678", null, kek, null, null ) );
   }

   @Test
   public void derivesGlobalPlatformKeys() throws Exception
   {
      String d = "A1B2C3D4E5F6";
      DerivedGPKeys gp = crypto.deriveGlobalPlatformKeys( key( K2, KMC ), unhex( d ), key( K3, KEK ) );
      byte[][] got = { gp.getEncKey(), gp.getEncKcv(), gp.getMacKey(), gp.getMacKcv(), gp.getDekKey(), gp.getDekKcv() };
      // For n from 1 to 3, the key at got[2n-2] must be the data F0 0n, data 0F 0n encrypted under
      // K2 with odd parity, and its check value is at got[2n-1].
      for( int n = 1; n <= 3; n++ )
         assertKey( HsmStandIn.oddParity( des( ENC, K2, unhex( d + "F00" + n + d + "0F0" + n ), null ) ), got[2 * n - 2], got[2 * n - 1] );
   }

   @Test
   public void translatesMultosKtu() throws Exception
   {
      KeyPairGenerator g = KeyPairGenerator.getInstance( "RSA" );
      g.initialize( 1024 );
      KeyPair tkck = g.generateKeyPair();
      g.initialize( 512 );
      KeyPair card = g.generateKeyPair();
      RSAPublicKey pub = (RSAPublicKey) card.getPublic();
      RSAPrivateKey signer = (RSAPrivateKey) tkck.getPrivate();
      byte[] n = pub.getModulus().toByteArray();
      // copyOfRange keeps the last 64 bytes of the modulus, which drops the sign byte toByteArray
      // can add.
      byte[] opened = HsmStandIn.reply( new byte[] { 0x6A, 64 }, Arrays.copyOfRange( n, n.length - 64, n.length ), pub.getPublicExponent().toByteArray() );
      // Raw RSA with the TKCK private exponent and no padding, so the content can be recovered
      // with the TKCK public key.
      byte[] cert = new BigInteger( 1, opened ).modPow( signer.getPrivateExponent(), signer.getModulus() ).toByteArray();
      byte[] der = tkck.getPublic().getEncoded();
      KeyUsage usage = new KeyUsage( Usage.VERIFY, Algorithm.RSA_ALL );
      PS9000AuthenticKey tkckKey = new PS9000AuthenticKey( 1024, usage, crypto.getLMKCheckValue(), der, HsmStandIn.publicKeyMac( der, HsmStandIn.LMK ) );
      byte[] ktu = unhex( "00112233445566778899AABBCCDDEEFF" );
      byte[] pseudo = des( ENC, K3, ktu, null );
      ProtectedKey kek = key( K3, KEK );

      byte[] out = crypto.translateMultosKtu( pseudo, kek, tkckKey, cert, MultosVerifyAlgorithm.MULTOS4, null );
      Cipher rsa = Cipher.getInstance( "RSA/ECB/PKCS1Padding" );
      rsa.init( Cipher.DECRYPT_MODE, card.getPrivate() );
      // Only the card private key can open the output, which shows the KTU was re-encrypted under
      // the card public key.
      assertArrayEquals( ktu, rsa.doFinal( out ) );

      PS9000AuthenticKey forged = new PS9000AuthenticKey( 1024, usage, crypto.getLMKCheckValue(), der, new byte[4] );
      refused( () -> crypto.translateMultosKtu( pseudo, kek, forged, cert, null, null ) );
   }

   @Test
   public void refusesBadCardInput() throws Exception
   {
      ProtectedKey mk = key( K1, MK_AC ), kmc = key( K1, KMC ), kek = key( K3, KEK );
      // Every method of this proxy returns null, so it is a key of no known kind.
      ProtectedKey other = (ProtectedKey) Proxy.newProxyInstance( getClass().getClassLoader(), new Class<?>[] { ProtectedKey.class }, ( p, m, a ) -> null );
      byte[] d = new byte[6];
      refused( () -> crypto.translatePINFormat( kek, new byte[8], ISO_0, PAN, ISO_0, OutputEncMode.ENCRYPT_UNDER_LMK ) );
      // The PSN must be one byte; two are refused.
      refused( () -> crypto.deriveEmvCardKey( mk, DerivationOption.A, PAN, new byte[2], kek, null, null ) );
      // The GlobalPlatform derivation data must be 6 bytes, and the master key must be a KMC and
      // the exporting key a KEK.
      refused( () -> crypto.deriveGlobalPlatformKeys( kmc, new byte[5], kek ) );
      refused( () -> crypto.deriveGlobalPlatformKeys( mk, d, kek ) );
      refused( () -> crypto.deriveGlobalPlatformKeys( kmc, d, key( K2, ZMK ) ) );
      refused( () -> crypto.deriveGlobalPlatformKeys( other, d, kek ) );
   }

   static void assertEmvKey( String y, KeyKcv k ) throws Exception
   {
      byte[] left = unhex( y );
      // The left half is y encrypted under K1, and the right half is y XOR FF..FF encrypted under
      // K1.
      byte[] key = HsmStandIn.reply( des( ENC, K1, left, null ), des( ENC, K1, xor( left, unhex( "FFFFFFFFFFFFFFFF" ) ), null ) );
      assertKey( HsmStandIn.oddParity( key ), k.getKey(), k.getKcv() );
   }

   static void assertKey( byte[] expected, byte[] underKek, byte[] kcv ) throws Exception
   {
      assertArrayEquals( expected, des( DEC, K3, underKek, null ) );
      assertArrayEquals( Arrays.copyOf( des( ENC, hex( expected ), new byte[8], null ), 3 ), kcv );
   }

   static String cvv( String digits ) throws Exception
   {
      // The digits are padded with zeros to 32 hex digits, giving two 8-byte blocks.
      byte[] block = unhex( (digits + "0000000000000000").substring( 0, 32 ) );
      // The first block goes under the left half of K1, is XORed with the second, and the result
      // goes under the whole of K1.
      byte[] x = xor( des( ENC, K1.substring( 0, 16 ), Arrays.copyOf( block, 8 ), null ), Arrays.copyOfRange( block, 8, 16 ) );
      return decimalise( hex( des( ENC, K1, x, null ) ) ).substring( 0, 3 );
   }

   static String decimalise( String hex )
   {
      // Digits are kept in order, then each letter A to F is appended as 0 to 5, so 1A2B becomes
      // 1201.
      String s = hex.replaceAll( "[A-F]", "" );
      for( char c : hex.replaceAll( "[0-9]", "" ).toCharArray() ) s += (char) (c - 'A' + '0');
      return s;
   }

   static byte[] xor( byte[] a, byte[] b )
   {
      byte[] r = a.clone();
      // b must be at least as long as a; a itself is left unchanged because r is a clone.
      for( int i = 0; i < r.length; i++ ) r[i] ^= b[i];
      return r;
   }
}
