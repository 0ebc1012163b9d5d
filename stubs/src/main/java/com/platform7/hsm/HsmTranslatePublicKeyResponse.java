// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmTranslatePublicKeyResponse extends HsmResponseMessage
{
   public HsmTranslatePublicKeyResponse( byte[] reply )
   {
      super( reply );
   }

   public byte[] getMac()
   {
      return null; // SKELETON
   }
}
