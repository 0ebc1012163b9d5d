package net.cytelin.securecrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.platform7.securecrypto.Algorithm;
import com.platform7.securecrypto.Component;
import com.platform7.securecrypto.EncDec;
import com.platform7.securecrypto.Function;
import com.platform7.securecrypto.HsmConnectionParams;
import com.platform7.securecrypto.KeyType;
import com.platform7.securecrypto.KeyUsage;
import com.platform7.securecrypto.RefinedKeyUsage;
import com.platform7.securecrypto.Usage;
import com.platform7.securecrypto.generickeyvalue.SCIKey;

import hsmstandin.HsmStandIn;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;

public class ConnectTest extends StandInTestBase
{
   @Test
   public void connectsAndReportsStatus() throws Exception
   {
      // The check value is three bytes: encrypt eight zero bytes under the LMK in ECB, hex-encode
      // the result and keep the first 6 hex digits. des() picks DES or triple DES from the key's
      // hex length.
      String expectedCheck = HsmStandIn.hex( des( ENC, HsmStandIn.hex( HsmStandIn.LMK ), new byte[8], null ) ).substring( 0, 6 );

      assertTrue( crypto.getStatus().toString().contains( HsmStandIn.FIRMWARE ) );
      assertEquals( expectedCheck, crypto.getLMKCheckValue() );
      assertEquals( "PS9000[localhost," + hsm.getPort() + "]", crypto.toString() );
      assertFalse( crypto.isBusy() );

      // A second client to the same live port is closed at once. Any later call on it must fail
      // rather than quietly reconnect.
      PS9000SecureCrypto other = new PS9000SecureCrypto( new HsmConnectionParams( "PS9000", "localhost", hsm.getPort(), 0, null, null ), false );
      other.close();
      refused( () -> other.getStatus() );
   }

   @Test
   public void refusesWhenNothingListens() throws Exception
   {
      // Binding port 0 makes the OS pick a free port. The socket is closed at the end of the try
      // block, so nothing is left listening on it.
      int port;
      try( ServerSocket s = new ServerSocket( 0 ) )
      {
         port = s.getLocalPort();
      }
      // The constructor itself connects, so the refusal is expected here, before any other call.
      refused( () -> new PS9000SecureCrypto( new HsmConnectionParams( "PS9000", "localhost", port, 0, null, null ), false ) );
   }

   @Test
   public void reportsCapabilities() throws Exception
   {
      assertTrue( Arrays.asList( crypto.getCapability( Function.GENERATE_KEY, "PS9000" ).getAlgorithms() ).contains( Algorithm.DES2DDD ) );
      assertFalse( crypto.getCapability( Function.BUILD_ENCIPHER, "PS9000" ).isSupported() );
      assertFalse( crypto.isThisHsmCanBuildEncipher( null ) );
      assertTrue( crypto.isThisHsmCanReEncipherData( null ) );
      assertFalse( crypto.isThisHsmCanBuildSecureImage( null ) );
      // A null function is refused with an exception rather than answered with an unsupported
      // capability.
      refused( () -> crypto.getCapability( null, "PS9000" ) );
   }

   @Test
   public void rebuildsKeysFromStoredValues() throws Exception
   {
      KeyUsage[] usage = RefinedKeyUsage.ZEK.getKeyUsageArray( 128 );
      byte[] value = HsmStandIn.unhex( "00112233445566778899AABBCCDDEEFF" );
      // The 3-byte array is the master key identifier slot, 1 is the version, and the extension
      // bytes become getSMExtension(). The value is kept as given.
      PS9000ProtectedKey pKey = new PS9000ProtectedKey( new SCIKey( new byte[3], "PS9000", usage, Component.Complete,
            KeyType.PROTECTED, 128, 1, "00AU".getBytes(), value ) );
      assertArrayEquals( value, pKey.getKeyValue() );
      assertTrue( pKey.toString().contains( "getSMExtension()=00AU" ) );
      assertEquals( "ZEK", crypto.getKeyDescription( pKey ) );

      KeyUsage[] rsa = { new KeyUsage( Usage.VERIFY, Algorithm.RSA_ALL ) };
      PS9000AuthenticKey aKey = new PS9000AuthenticKey( new SCIKey( new byte[3], "PS9000", rsa, Component.Complete,
            KeyType.AUTHENTIC, 512, 1, "RSAPUB".getBytes(), value ) );
      // An authentic key's stored value is split, not copied whole. With this 16-byte value, bytes
      // 0 to 11 are the DER part and bytes 12 to 15 are the MAC.
      assertArrayEquals( Arrays.copyOf( value, 12 ), aKey.getDEREncodedKey() );
      assertArrayEquals( Arrays.copyOfRange( value, 12, 16 ), aKey.getMAC() );
      assertEquals( "Public Key", crypto.getKeyDescription( aKey ) );
   }

   @Test
   public void refusesCallsThisHsmDoesNotOffer() throws Exception
   {
      PS9000ProtectedKey zek = key( "0123456789ABCDEFFEDCBA9876543210", RefinedKeyUsage.ZEK );
      refused( () -> crypto.translateRSAPrivateKey( new byte[8] ) );
      refused( () -> crypto.translateDESKey( zek, RefinedKeyUsage.ZEK ) );
      refused( () -> crypto.generatePVV( zek, zek, new byte[8], null, "4000000000000002", 1 ) );
      refused( () -> crypto.createRealMultosKTU( new byte[8], null, null, null, null, null ) );
      refused( () -> crypto.buildSecureImage( new byte[8], zek, null, null, null ) );
      refused( () -> crypto.generateDerivedKey( new byte[8], zek, null, null ) );
      // The cast selects the three-argument cipherImage overload that takes a plain Key. The
      // five-argument form used in DataTest is supported.
      refused( () -> crypto.cipherImage( new byte[8], EncDec.encrypt, (com.platform7.securecrypto.Key) zek ) );
      refused( () -> crypto.verifyPublicKey( null, Usage.VERIFY, null, null ) );
      refused( () -> crypto.getAvailability() );
   }
}
