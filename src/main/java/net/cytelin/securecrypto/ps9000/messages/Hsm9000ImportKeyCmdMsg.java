package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmCommandMessage;

/**
 * A6: imports a key from under a ZMK to under the LMK, keeping its key scheme.
 */
public class Hsm9000ImportKeyCmdMsg extends HsmCommandMessage
{
   public Hsm9000ImportKeyCmdMsg( String keyTypeCode, byte[] keyUnderZmk, byte[] zmkUnderLmk, int lmkSet )
   {
      super( "A6", Hsm9000GenericKeyRspMsg.class );
      add( keyTypeCode );
      add( zmkUnderLmk );
      add( keyUnderZmk );
      // The first byte of the key under the ZMK is sent again as the scheme, so the imported key
      // keeps it.
      add( new byte[] { keyUnderZmk[0] } );
      addLmk( lmkSet );
   }
}
