// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000AuthenticationRspMsg extends HsmResponseMessage
{
   public Hsm9000AuthenticationRspMsg( byte[] reply )
   {
      super( reply );
   }

   public byte[] getMac()
   {
      return null; // SKELETON
   }
}
