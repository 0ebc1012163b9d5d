// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000TransformDataBlockCmdMsg extends HsmCommandMessage
{
   public Hsm9000TransformDataBlockCmdMsg( byte[] data, ProtectedKey keyFrom, byte[] ivFrom, CipherMode modeFrom, ProtectedKey keyTo, byte[] ivTo, CipherMode modeTo, int lmkSet )
   {
      super( "??", Hsm9000MsgEncryptionRspMsg.class ); // SKELETON
   }
}
