// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000FormKeyCmdMsg extends HsmCommandMessage
{
   public Hsm9000FormKeyCmdMsg( String[] components, String keyTypeCode, int lmkSet )
   {
      super( "??", Hsm9000FormKeyRspMsg.class ); // SKELETON
   }
}
