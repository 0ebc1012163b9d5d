// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000ExportKeyCmdMsg extends HsmCommandMessage
{
   public Hsm9000ExportKeyCmdMsg( String keyTypeCode, ThalesKey key, ThalesKey zmk, int lmkSet )
   {
      super( "??", Hsm9000GenericKeyRspMsg.class ); // SKELETON
   }
}
