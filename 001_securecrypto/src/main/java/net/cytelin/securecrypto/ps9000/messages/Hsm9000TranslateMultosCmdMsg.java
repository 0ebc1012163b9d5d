// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000TranslateMultosCmdMsg extends HsmCommandMessage
{
   public Hsm9000TranslateMultosCmdMsg( byte[] kek, byte versionFlag, byte[] pseudoKtu, byte[] cardKeyCertificate, byte[] tkckMac, byte[] tkckDer, int lmkSet )
   {
      super( "??", Hsm9000MsgEncryptionRspMsg.class ); // SKELETON
   }
}
