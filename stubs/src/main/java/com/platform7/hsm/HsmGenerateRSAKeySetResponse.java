// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmGenerateRSAKeySetResponse extends HsmResponseMessage
{
   public HsmGenerateRSAKeySetResponse( byte[] reply )
   {
      super( reply );
   }

   public byte[] getPublicKey()
   {
      return null; // SKELETON
   }

   public byte[] getEncryptedSecretKey()
   {
      return null; // SKELETON
   }
}
