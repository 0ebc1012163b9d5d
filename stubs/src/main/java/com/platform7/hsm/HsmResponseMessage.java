// Stand-in for the framework's HsmResponseMessage: a reply code, an error code and the fields, read in order.
package com.platform7.hsm;

import com.platform7.common.utilities.ByteArrayUtilities;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class HsmResponseMessage
{
   /** The reply after its header: the reply code, the error code, then the fields. */
   protected final byte[] reply;
   private int pos = 4;

   protected HsmResponseMessage( byte[] reply ) { this.reply = reply; }

   public String getResponseCode() { return text( 0, 2 ); }

   protected String text( int n )
   {
      pos += n;
      return text( pos - n, n );
   }

   private String text( int from, int n )
   {
      if( from + n > reply.length ) throw new IllegalArgumentException( "Reply too short: " + new String( reply, StandardCharsets.US_ASCII ) );
      return new String( reply, from, n, StandardCharsets.US_ASCII );
   }

   protected byte[] bytes( int n )
   {
      text( n );
      return Arrays.copyOfRange( reply, pos - n, pos );
   }

   protected byte[] hex( int n ) { return ByteArrayUtilities.byteify_nospaces( text( n ) ); }

   /** A binary field: its length in bytes as four hex digits, then the bytes. */
   protected byte[] data() { return bytes( Integer.parseInt( text( 4 ), 16 ) ); }

   /** A key under a master key: its scheme character, then 16, 32 or 48 hex digits for Z, U or T. */
   protected String key()
   {
      int n = "ZUT".indexOf( reply[pos] ) + 1;
      if( n == 0 ) throw new IllegalArgumentException( "Unknown key scheme: " + (char) reply[pos] );
      return text( 1 + 16 * n );
   }

   protected int remaining() { return reply.length - pos; }

   protected byte[] rest() { return bytes( remaining() ); }
}
