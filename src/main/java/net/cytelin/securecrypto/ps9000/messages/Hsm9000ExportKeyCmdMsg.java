package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmCommandMessage;
import com.platform7.securecrypto.ThalesKey;

/**
 * A8: exports a key from under the LMK to under a ZMK, keeping its key scheme.
 */
public class Hsm9000ExportKeyCmdMsg extends HsmCommandMessage
{
   public Hsm9000ExportKeyCmdMsg( String keyTypeCode, ThalesKey key, ThalesKey zmk, int lmkSet )
   {
      super( "A8", Hsm9000GenericKeyRspMsg.class );
      // The fields are joined with no separators. The trailing key type makes the exported key
      // keep the input scheme.
      add( keyTypeCode + zmk.getKey() + key.getKey() + key.getKeyType() );
      addLmk( lmkSet );
   }
}
