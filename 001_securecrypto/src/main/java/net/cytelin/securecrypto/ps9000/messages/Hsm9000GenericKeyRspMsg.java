// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000GenericKeyRspMsg extends HsmResponseMessage
{
   public Hsm9000GenericKeyRspMsg( byte[] reply )
   {
      super( reply );
   }

   public ThalesKey getKeyUnderLmk() throws SecureCryptoException
   {
      return null; // SKELETON
   }

   public ThalesKey getKeyUnderZmk() throws SecureCryptoException
   {
      return null; // SKELETON
   }
}
