// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000ExportUnderKekCmdMsg extends HsmCommandMessage
{
   public Hsm9000ExportUnderKekCmdMsg( String keyTypeCode, String key, String kek, int lmkSet )
   {
      super( "??", Hsm9000ExportUnderKekRspMsg.class ); // SKELETON
   }
}
