// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000DeriveCardUniqueKeysRspMsg extends HsmResponseMessage
{
   public Hsm9000DeriveCardUniqueKeysRspMsg( byte[] reply )
   {
      super( reply );
   }

   public byte[] getDkUnderKek()
   {
      return null; // SKELETON
   }

   public byte[] getDkKCV()
   {
      return null; // SKELETON
   }

   public byte[] getCkEncUnderKek()
   {
      return null; // SKELETON
   }

   public byte[] getCkEncKCV()
   {
      return null; // SKELETON
   }

   public byte[] getCkMacUnderKek()
   {
      return null; // SKELETON
   }

   public byte[] getCkMacKCV()
   {
      return null; // SKELETON
   }

   public byte[] getCkDecUnderKek()
   {
      return null; // SKELETON
   }

   public byte[] getCkDecKCV()
   {
      return null; // SKELETON
   }
}
