// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000TranslatePinZpkZpkRspMsg extends HsmResponseMessage
{
   public Hsm9000TranslatePinZpkZpkRspMsg( byte[] reply )
   {
      super( reply );
   }

   public byte[] getEncryptedPinBlock()
   {
      return null; // SKELETON
   }
}
