// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmGeneratePublicKeyMACResponse extends HsmResponseMessage
{
   public HsmGeneratePublicKeyMACResponse( byte[] reply )
   {
      super( reply );
   }

   public byte[] getMAC()
   {
      return null; // SKELETON
   }
}
