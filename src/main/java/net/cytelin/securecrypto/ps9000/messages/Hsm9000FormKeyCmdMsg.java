package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmCommandMessage;

/**
 * A4: forms a key from its components, each under the LMK as scheme-prefixed hex text.
 */
public class Hsm9000FormKeyCmdMsg extends HsmCommandMessage
{
   public Hsm9000FormKeyCmdMsg( String[] components, String keyTypeCode, int lmkSet )
   {
      super( "A4", Hsm9000FormKeyRspMsg.class );
      // The header takes its scheme from the first component. An empty array throws
      // ArrayIndexOutOfBoundsException here.
      add( components.length + keyTypeCode + components[0].charAt( 0 ) );
      for( String component : components )
      {
         add( component );
      }
      addLmk( lmkSet );
   }
}
