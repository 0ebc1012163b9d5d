package net.cytelin.securecrypto;

import static org.junit.Assert.assertThrows;

import com.platform7.securecrypto.HsmConnectionParams;
import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.RefinedKeyUsage;
import com.platform7.securecrypto.SecureCryptoException;
import com.platform7.securecrypto.ThalesKey;

import hsmstandin.HsmStandIn;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.function.ThrowingRunnable;

/**
 * Starts the HSM stand-in on a free port and connects a PS9000SecureCrypto to it, as a caller would.
 */
public abstract class StandInTestBase
{
   protected static final int ENC = Cipher.ENCRYPT_MODE, DEC = Cipher.DECRYPT_MODE;
   protected static HsmStandIn hsm;
   protected static PS9000SecureCrypto crypto;

   @BeforeClass
   public static void connect() throws Exception
   {
      hsm = new HsmStandIn( 0 );
      crypto = new PS9000SecureCrypto( new HsmConnectionParams( "PS9000", "localhost", hsm.getPort(), 0, null, null ), false );
   }

   @AfterClass
   public static void disconnect() throws Exception
   {
      crypto.close();
      hsm.stop();
   }

   /** A key of the given clear value under the stand-in's LMK, held as the program holds its keys. */
   protected static PS9000ProtectedKey key( String clearHex, RefinedKeyUsage rku ) throws Exception
   {
      return new PS9000ProtectedKey( rku, crypto.getLMKCheckValue(), HsmStandIn.underLmk( HsmStandIn.unhex( clearHex ) ).getBytes() );
   }

   protected static void refused( ThrowingRunnable call )
   {
      assertThrows( SecureCryptoException.class, call );
   }

   /** DES for 16 hex digits of key, else triple DES with javax.crypto; ECB without an IV, CBC with one. */
   protected static byte[] des( int mode, String keyHex, byte[] data, byte[] iv ) throws Exception
   {
      String alg = keyHex.length() == 16 ? "DES" : "DESede";
      Cipher c = Cipher.getInstance( alg + (iv == null ? "/ECB" : "/CBC") + "/NoPadding" );
      String k = keyHex.length() == 32 ? keyHex + keyHex.substring( 0, 16 ) : keyHex;
      c.init( mode, new SecretKeySpec( HsmStandIn.unhex( k ), alg ), iv == null ? null : new IvParameterSpec( iv ) );
      return c.doFinal( data );
   }

   /** The clear value of a key under the stand-in's LMK. */
   protected static byte[] clear( ProtectedKey key ) throws Exception
   {
      return HsmStandIn.clearKey( new ThalesKey( key.getKeyValue(), key.getSMExtension() ).getKey() );
   }
}
