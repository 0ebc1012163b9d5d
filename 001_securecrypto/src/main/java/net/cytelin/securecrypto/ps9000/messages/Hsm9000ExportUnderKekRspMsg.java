// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000ExportUnderKekRspMsg extends HsmResponseMessage
{
   public Hsm9000ExportUnderKekRspMsg( byte[] reply )
   {
      super( reply );
   }

   public byte[] getKeyData()
   {
      return null; // SKELETON
   }
}
