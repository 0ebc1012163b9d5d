// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000TranslatePinZpkZpkCmdMsg extends HsmCommandMessage
{
   public Hsm9000TranslatePinZpkZpkCmdMsg( ProtectedKey keyFrom, ProtectedKey keyTo, PINBlockFormat formatFrom, PINBlockFormat formatTo, String pan, byte[] pinBlock, int lmkSet )
   {
      super( "??", Hsm9000TranslatePinZpkZpkRspMsg.class ); // SKELETON
   }
}
