// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000MsgEncryptionRspMsg extends HsmResponseMessage
{
   public Hsm9000MsgEncryptionRspMsg( byte[] reply )
   {
      super( reply );
   }

   public byte[] getEncryptedImage()
   {
      return null; // SKELETON
   }
}
