// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000ImportKeyCmdMsg extends HsmCommandMessage
{
   public Hsm9000ImportKeyCmdMsg( String keyTypeCode, byte[] keyUnderZmk, byte[] zmkUnderLmk, int lmkSet )
   {
      super( "??", Hsm9000GenericKeyRspMsg.class ); // SKELETON
   }
}
