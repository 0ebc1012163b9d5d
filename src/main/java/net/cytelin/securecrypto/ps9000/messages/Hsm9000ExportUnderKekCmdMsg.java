package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmCommandMessage;

/**
 * A8 with a KEK as the exporting key: the key from under the LMK to under the KEK.
 */
public class Hsm9000ExportUnderKekCmdMsg extends HsmCommandMessage
{
   public Hsm9000ExportUnderKekCmdMsg( String keyTypeCode, String key, String kek, int lmkSet )
   {
      super( "A8", Hsm9000ExportUnderKekRspMsg.class );
      // Repeats the key's first character, its scheme, as the export scheme. An empty key string
      // throws StringIndexOutOfBoundsException.
      add( keyTypeCode + kek + key + key.charAt( 0 ) );
      addLmk( lmkSet );
   }
}
