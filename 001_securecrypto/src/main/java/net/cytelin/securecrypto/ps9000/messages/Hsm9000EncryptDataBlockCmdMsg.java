// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000EncryptDataBlockCmdMsg extends HsmCommandMessage
{
   public Hsm9000EncryptDataBlockCmdMsg( byte[] data, ProtectedKey key, CipherMode mode, byte[] iv, int lmkSet )
   {
      super( "??", Hsm9000MsgEncryptionRspMsg.class ); // SKELETON
   }
}
