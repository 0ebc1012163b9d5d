// The HSM stand-in's reader of a command's fields, in order; a trailing LMK set (% and two digits) is taken off first.
package hsmstandin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Fields
{
   private final byte[] b;
   private int pos;

   Fields( byte[] body )
   {
      int n = body.length;
      boolean lmk = n >= 3 && body[n - 3] == '%' && Character.isDigit( body[n - 2] ) && Character.isDigit( body[n - 1] );
      // The LMK identifier is dropped unread, whereas a payShield loaded with several LMKs selects
      // one by it.
      b = lmk ? Arrays.copyOf( body, n - 3 ) : body;
   }

   public byte[] bytes( int n )
   {
      if( pos + n > b.length ) throw new IllegalArgumentException( "Command too short" );
      pos += n;
      return Arrays.copyOfRange( b, pos - n, pos );
   }

   public String text( int n ) { return new String( bytes( n ), StandardCharsets.US_ASCII ); }

   public char ch() { return text( 1 ).charAt( 0 ); }

   public byte[] hex( int n ) { return HsmStandIn.unhex( text( n ) ); }

   /** A binary field: its length in bytes as four hex digits, then the bytes. */
   public byte[] data() { return bytes( Integer.parseInt( text( 4 ), 16 ) ); }

   /** A key under a master key: its scheme character, then 16, 32 or 48 hex digits for Z, U or T. */
   public String key()
   {
      int n = "ZUT".indexOf( b[pos] ) + 1;
      if( n == 0 ) throw new IllegalArgumentException( "Unknown key scheme" );
      return text( 1 + 16 * n );
   }

   public boolean more() { return pos < b.length; }

   public byte[] rest() { return bytes( b.length - pos ); }
}
