// Stand-in for the framework's HsmCommandMessage: a header, a two-letter command code and its fields.
package com.platform7.hsm;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public abstract class HsmCommandMessage
{
   private final String header;
   private final String code;
   private final Class<? extends HsmResponseMessage> responseClass;
   private final ByteArrayOutputStream fields = new ByteArrayOutputStream();

   protected HsmCommandMessage( String header, String code, Class<? extends HsmResponseMessage> responseClass )
   {
      this.header = header;
      this.code = code;
      this.responseClass = responseClass;
   }

   protected HsmCommandMessage( String code, Class<? extends HsmResponseMessage> responseClass )
   {
      this( "0000", code, responseClass );
   }

   protected void add( String text ) { add( text.getBytes( StandardCharsets.US_ASCII ) ); }

   protected void add( byte[] data ) { fields.write( data, 0, data.length ); }

   /** A binary field: its length in bytes as four hex digits, then the bytes. */
   protected void addData( byte[] data )
   {
      add( String.format( "%04X", data.length ) );
      add( data );
   }

   /** The LMK set, where one is given, as the device takes it at the end of a command. */
   protected void addLmk( Integer lmkSet )
   {
      if( lmkSet != null ) add( String.format( "%%%02d", lmkSet ) );
   }

   public String getHeader() { return header; }

   public String getCode() { return code; }

   public Class<? extends HsmResponseMessage> getResponseClass() { return responseClass; }

   public byte[] getBytes()
   {
      byte[] head = (header + code).getBytes( StandardCharsets.US_ASCII );
      byte[] out = new byte[head.length + fields.size()];
      System.arraycopy( head, 0, out, 0, head.length );
      System.arraycopy( fields.toByteArray(), 0, out, head.length, fields.size() );
      return out;
   }
}
