// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmTranslatePrivateKeyResponse extends HsmResponseMessage
{
   public HsmTranslatePrivateKeyResponse( byte[] reply )
   {
      super( reply );
   }

   public byte[] getSecretKey()
   {
      return null; // SKELETON
   }
}
