// The HSM stand-in's card commands: CVV, PIN translation, card unique key derivation and MULTOS KTU translation.
package hsmstandin;

import static hsmstandin.HsmStandIn.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

class CardCommands
{
   private static final SecureRandom RANDOM = new SecureRandom();
   private static final List<String> PIN_FORMATS = Arrays.asList( "01", "05", "47" );

   static void register( Map<String, HsmStandIn.Command> commands )
   {
      commands.put( "CW", in -> {
         byte[] cvk = clearKey( in.key() );
         byte[] block = unhex( String.format( "%-32s", new String( in.rest(), StandardCharsets.US_ASCII ).replace( ";", "" ) ).replace( ' ', '0' ) );
         byte[] x = des( true, Arrays.copyOf( cvk, 8 ), Arrays.copyOf( block, 8 ), null );
         for( int i = 0; i < 8; i++ ) x[i] ^= block[8 + i];
         return reply( decimalise( hex( des( true, cvk, x, null ) ) ).substring( 0, 3 ) );
      } );
      commands.put( "CC", in -> {
         byte[] from = clearKey( in.key() ), to = clearKey( in.key() );
         int maxLength = Integer.parseInt( in.text( 2 ) );
         byte[] block = des( false, from, in.hex( 16 ), null );
         char formatFrom = control( in.text( 2 ) );
         String formatTo = in.text( 2 );
         byte[] account = unhex( "0000" + in.text( 12 ) );
         String clear = hex( xorAccount( block, formatFrom, account ) );
         int n = Character.digit( clear.charAt( 1 ), 16 );
         if( clear.charAt( 0 ) != formatFrom || n < 4 || n > maxLength ) throw new Refused( "20", "PIN block does not hold a valid PIN" );
         char c = control( formatTo );
         StringBuilder out = new StringBuilder().append( c ).append( clear, 1, 2 + n );
         String fill = c == '0' ? "F" : c == '1' ? "0123456789ABCDEF" : "ABCDEF";
         while( out.length() < 16 ) out.append( fill.charAt( RANDOM.nextInt( fill.length() ) ) );
         return reply( String.format( "%02d", n ), hex( des( true, to, xorAccount( unhex( out.toString() ), c, account ), null ) ), formatTo );
      } );
      commands.put( "KD", in -> {
         in.text( 3 );
         byte[] mk = clearKey( in.key() );
         char option = in.ch();
         byte[] data = in.data();
         byte[] kek = clearKey( in.key() );
         StringBuilder out = new StringBuilder();
         for( int n = 1; n <= (option == 'C' ? 3 : 1); n++ )
         {
            byte[] key = option == 'C' ? gpKey( mk, data, n ) : emvKey( mk, new String( data, StandardCharsets.US_ASCII ), option );
            out.append( underLmk( key, kek ) ).append( hex( kcv( key ) ), 0, 6 );
         }
         return reply( out.toString() );
      } );
      commands.put( "KT", in -> {
         byte[] kek = clearKey( in.key() );
         in.ch();
         byte[] pseudoKtu = in.data(), certificate = in.data(), mac = in.hex( 8 ), der = in.data();
         checkMac( mac, der, LMK );
         KeyFactory rsa = KeyFactory.getInstance( "RSA" );
         RSAPublicKey tkck = (RSAPublicKey) rsa.generatePublic( new X509EncodedKeySpec( der ) );
         byte[] opened = new BigInteger( 1, certificate ).modPow( tkck.getPublicExponent(), tkck.getModulus() ).toByteArray();
         if( opened[0] != 0x6A ) throw new Refused( "01", "Card key certificate does not open" );
         int n = 2 + (opened[1] & 0xFF);
         BigInteger modulus = new BigInteger( 1, Arrays.copyOfRange( opened, 2, n ) );
         BigInteger exponent = new BigInteger( 1, Arrays.copyOfRange( opened, n, opened.length ) );
         Cipher cipher = Cipher.getInstance( "RSA/ECB/PKCS1Padding" );
         cipher.init( Cipher.ENCRYPT_MODE, rsa.generatePublic( new RSAPublicKeySpec( modulus, exponent ) ) );
         return data( cipher.doFinal( des( false, kek, pseudoKtu, null ) ) );
      } );
   }

   /** The decimal digits of hex text in order, then its letters A to F as 0 to 5. */
   static String decimalise( String hex )
   {
      StringBuilder s = new StringBuilder( hex.replaceAll( "[A-F]", "" ) );
      for( char c : hex.replaceAll( "[0-9]", "" ).toCharArray() ) s.append( (char) (c - 'A' + '0') );
      return s.toString();
   }

   /** The control digit of a PIN block format code: ISO 0, 1 or 3. */
   static char control( String formatCode ) throws Refused
   {
      int i = PIN_FORMATS.indexOf( formatCode );
      if( i < 0 ) throw new Refused( "23", "Unknown PIN block format " + formatCode );
      return "013".charAt( i );
   }

   static byte[] xorAccount( byte[] block, char control, byte[] account )
   {
      byte[] b = block.clone();
      for( int i = 0; control != '1' && i < 8; i++ ) b[i] ^= account[i];
      return b;
   }

   /** The EMV card key: option A from the rightmost 16 PAN and PSN digits, option B from their SHA-1 for a PAN over 16 digits. */
   static byte[] emvKey( byte[] mk, String panPsn, char option ) throws Exception
   {
      if( option != 'A' && option != 'B' ) throw new Refused( "15", "Unknown derivation option " + option );
      String y = rightmost16( panPsn );
      if( option == 'B' && panPsn.length() > 18 )
      {
         byte[] hash = MessageDigest.getInstance( "SHA-1" ).digest( unhex( (panPsn.length() % 2 == 0 ? "" : "0") + panPsn ) );
         y = decimalise( hex( hash ) ).substring( 0, 16 );
      }
      byte[] left = unhex( y ), right = unhex( y );
      for( int i = 0; i < 8; i++ ) right[i] ^= (byte) 0xFF;
      return oddParity( reply( des( true, mk, left, null ), des( true, mk, right, null ) ) );
   }

   /** The rightmost 16 digits, padded on the left with zeros. */
   static String rightmost16( String digits )
   {
      String y = "0000000000000000" + digits;
      return y.substring( y.length() - 16 );
   }

   /** A GlobalPlatform card key n (1 ENC, 2 MAC, 3 DEK) from the KMC and 6 bytes of data. */
   static byte[] gpKey( byte[] kmc, byte[] data, int n ) throws Exception
   {
      return oddParity( des( true, kmc, reply( data, new byte[] { (byte) 0xF0, (byte) n }, data, new byte[] { 0x0F, (byte) n } ), null ) );
   }
}
