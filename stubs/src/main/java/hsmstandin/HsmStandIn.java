// A plain stand-in for the payShield 9000 HSM, for tests and tries: a TCP server that answers the host commands
// this provider sends, with real cryptography under the test LMKs below. It is no HSM: its keys are in memory.
package hsmstandin;

import com.platform7.common.utilities.ByteArrayUtilities;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HsmStandIn
{
   /** The test LMK, a triple-length DES key, and the old LMK that keys migrate from. */
   public static final byte[] LMK = unhex( "0123456789ABCDEFFEDCBA987654321089ABCDEF01234567" );
   public static final byte[] OLD_LMK = unhex( "0E0E0E0E0E0E0E0E1F1F1F1F1F1F1F1F2C2C2C2C2C2C2C2C" );
   public static final String FIRMWARE = "1500-0901";

   /** A command: reads its fields, returns the reply fields after the error code. */
   public interface Command
   {
      byte[] run( Fields in ) throws Exception;
   }

   /** Makes the stand-in answer with an error code instead of the reply fields. */
   public static class Refused extends Exception
   {
      final String errorCode;

      public Refused( String errorCode, String why )
      {
         super( why );
         this.errorCode = errorCode;
      }
   }

   private final Map<String, Command> commands = new HashMap<>();
   private final ServerSocket server;
   private final AtomicInteger connections = new AtomicInteger();

   public HsmStandIn( int port ) throws IOException
   {
      commands.put( "NO", in -> reply( "4", String.format( "%02d", connections.get() ), FIRMWARE ) );
      commands.put( "NC", in -> reply( hex( kcv( LMK ) ), FIRMWARE ) );
      KeyCommands.register( commands );
      DataCommands.register( commands );
      RsaCommands.register( commands );
      CardCommands.register( commands );
      EmvCommands.register( commands );
      server = new ServerSocket( port );
      Thread acceptor = new Thread( this::accept, "hsm-stand-in" );
      acceptor.setDaemon( true );
      acceptor.start();
   }

   public int getPort() { return server.getLocalPort(); }

   public void stop() throws IOException { server.close(); }

   private void accept()
   {
      while( !server.isClosed() )
      {
         try
         {
            Socket s = server.accept();
            Thread t = new Thread( () -> serve( s ), "hsm-stand-in-connection" );
            t.setDaemon( true );
            t.start();
         }
         catch( IOException x )
         {
            return;
         }
      }
   }

   private void serve( Socket s )
   {
      connections.incrementAndGet();
      try( Socket socket = s )
      {
         DataInputStream in = new DataInputStream( socket.getInputStream() );
         DataOutputStream out = new DataOutputStream( socket.getOutputStream() );
         while( true )
         {
            byte[] request = new byte[in.readUnsignedShort()];
            in.readFully( request );
            byte[] answer = answer( request );
            out.writeShort( answer.length );
            out.write( answer );
            out.flush();
         }
      }
      catch( IOException x )
      {
         // the host closed the connection
      }
      finally
      {
         connections.decrementAndGet();
      }
   }

   /** Answers one request: header, command code and fields in; header, reply code, error code and fields out. */
   byte[] answer( byte[] request )
   {
      String header = new String( request, 0, Math.min( 4, request.length ), StandardCharsets.US_ASCII );
      String code = request.length < 6 ? "??" : new String( request, 4, 2, StandardCharsets.US_ASCII );
      String replyCode = "" + code.charAt( 0 ) + (char) (code.charAt( 1 ) + 1);
      Command command = commands.get( code );
      if( command == null ) return reply( header, replyCode, "68" );
      try
      {
         return reply( header, replyCode, "00", command.run( new Fields( Arrays.copyOfRange( request, 6, request.length ) ) ) );
      }
      catch( Refused x )
      {
         return reply( header, replyCode, x.errorCode );
      }
      catch( Exception x )
      {
         return reply( header, replyCode, "15" );
      }
   }

   /** Joins strings (as ASCII) and byte arrays into one message. */
   public static byte[] reply( Object... parts )
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for( Object part : parts )
      {
         byte[] b = part instanceof String ? ((String) part).getBytes( StandardCharsets.US_ASCII ) : (byte[]) part;
         out.write( b, 0, b.length );
      }
      return out.toByteArray();
   }

   /** A binary field: its length in bytes as four hex digits, then the bytes. */
   public static byte[] data( byte[] b ) { return reply( String.format( "%04X", b.length ), b ); }

   public static String hex( byte[] b ) { return ByteArrayUtilities.stringify_nospaces( b ); }

   public static byte[] unhex( String s ) { return ByteArrayUtilities.byteify_nospaces( s ); }

   /** DES for an 8-byte key, else two- or three-key triple DES; ECB without an IV, CBC with one. */
   public static byte[] des( boolean encrypt, byte[] key, byte[] data, byte[] iv ) throws Exception
   {
      boolean single = key.length == 8;
      byte[] k = key.length == 16 ? reply( key, Arrays.copyOf( key, 8 ) ) : key;
      String alg = single ? "DES" : "DESede";
      Cipher c = Cipher.getInstance( alg + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding") );
      int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
      if( iv == null ) c.init( mode, new SecretKeySpec( k, alg ) );
      else c.init( mode, new SecretKeySpec( k, alg ), new IvParameterSpec( iv ) );
      return c.doFinal( data );
   }

   /** A key's check value: its encryption of eight zero bytes. */
   public static byte[] kcv( byte[] key ) throws Exception { return des( true, key, new byte[8], null ); }

   /** Sets each byte's low bit so that the byte has odd parity. */
   public static byte[] oddParity( byte[] key )
   {
      for( int i = 0; i < key.length; i++ ) key[i] = (byte) ((key[i] & 0xFE) | ((Integer.bitCount( key[i] & 0xFE ) + 1) & 1));
      return key;
   }

   /** A clear DES key under an LMK: its scheme character (Z, U or T) and hex. */
   public static String underLmk( byte[] clear, byte[] lmk ) throws Exception
   {
      return "ZUT".charAt( clear.length / 8 - 1 ) + hex( des( true, lmk, clear, null ) );
   }

   public static String underLmk( byte[] clear ) throws Exception { return underLmk( clear, LMK ); }

   public static byte[] clearKey( String underLmk, byte[] lmk ) throws Exception
   {
      // This decrypts under the LMK itself, with none of the per-key-type LMK variants a payShield
      // applies, so a key of the wrong type is not refused.
      return des( false, lmk, unhex( underLmk.substring( 1 ) ), null );
   }

   public static byte[] clearKey( String underLmk ) throws Exception { return clearKey( underLmk, LMK ); }

   /** An RSA private key under an LMK: its PKCS#8 encoding, padded with 80 00.., under triple-DES ECB. */
   public static byte[] privateUnderLmk( PrivateKey key, byte[] lmk ) throws Exception
   {
      byte[] der = key.getEncoded();
      byte[] padded = Arrays.copyOf( der, (der.length / 8 + 1) * 8 );
      padded[der.length] = (byte) 0x80;
      return des( true, lmk, padded, null );
   }

   public static PrivateKey privateKey( byte[] underLmk, byte[] lmk ) throws Exception
   {
      byte[] padded = des( false, lmk, underLmk, null );
      int end = padded.length - 1;
      while( padded[end] == 0 ) end--;
      return KeyFactory.getInstance( "RSA" ).generatePrivate( new PKCS8EncodedKeySpec( Arrays.copyOf( padded, end ) ) );
   }

   /** A public key's MAC under an LMK: the first 4 bytes of the CBC-MAC of its DER encoding, zero padded. */
   public static byte[] publicKeyMac( byte[] der, byte[] lmk ) throws Exception
   {
      byte[] cbc = des( true, lmk, Arrays.copyOf( der, (der.length + 7) / 8 * 8 ), new byte[8] );
      return Arrays.copyOfRange( cbc, cbc.length - 8, cbc.length - 4 );
   }

   /** Refuses, with error 01, a public key whose MAC under the LMK does not match. */
   static void checkMac( byte[] mac, byte[] der, byte[] lmk ) throws Exception
   {
      if( !Arrays.equals( mac, publicKeyMac( der, lmk ) ) ) throw new Refused( "01", "Public key MAC does not match" );
   }

   public static void main( String[] args ) throws Exception
   {
      HsmStandIn hsm = new HsmStandIn( args.length > 0 ? Integer.parseInt( args[0] ) : 1500 );
      System.out.println( "HSM stand-in listening on port " + hsm.getPort() );
      Thread.currentThread().join();
   }
}
