// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000AuthenticationCmdMsg extends HsmCommandMessage
{
   public Hsm9000AuthenticationCmdMsg( byte[] data, boolean singleDes, Key macKey, byte[] iv, int lmkSet )
   {
      super( "??", Hsm9000AuthenticationRspMsg.class ); // SKELETON
   }
}
