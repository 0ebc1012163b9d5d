package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.common.utilities.ByteArrayUtilities;
import com.platform7.hsm.HsmResponseMessage;

import java.util.Arrays;

/**
 * A PS9000 reply read by position: the reply code and error code take positions 0 to 3, and the
 * fields follow from position 4.
 */
public class Hsm9000SimpleRspMsg extends HsmResponseMessage
{
   public Hsm9000SimpleRspMsg( byte[] reply )
   {
      super( reply );
   }

   /**
    * Decodes the first hexChars hex characters of the fields.
    */
   public byte[] getHexDataAsBinary( int hexChars )
   {
      // Reading starts at position 4, past both codes; 16 hex characters give 8 bytes, and the
      // reply must hold 4 + hexChars bytes.
      return ByteArrayUtilities.byteify_nospaces( new String( reply, 4, hexChars ) );
   }

   public byte[] getAllDataFromPos( int pos )
   {
      // pos counts from the start of the reply, codes included, so 4 is the first field.
      return Arrays.copyOfRange( reply, pos, reply.length );
   }
}
