// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000GenerateLmkKcvCmdMsg extends HsmCommandMessage
{
   public Hsm9000GenerateLmkKcvCmdMsg( ProtectedKey key, int lmkSet )
   {
      super( "??", Hsm9000SimpleRspMsg.class ); // SKELETON
   }
}
