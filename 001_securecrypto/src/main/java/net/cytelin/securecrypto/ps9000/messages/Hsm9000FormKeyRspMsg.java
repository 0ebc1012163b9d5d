// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000FormKeyRspMsg extends HsmResponseMessage
{
   public Hsm9000FormKeyRspMsg( byte[] reply )
   {
      super( reply );
   }

   public KeyAndCheckValue getKeyAndCheckValue()
   {
      return null; // SKELETON
   }
}
