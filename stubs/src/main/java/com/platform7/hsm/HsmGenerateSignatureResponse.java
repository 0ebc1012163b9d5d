// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmGenerateSignatureResponse extends HsmResponseMessage
{
   public HsmGenerateSignatureResponse( byte[] reply )
   {
      super( reply );
   }

   public byte[] getSignature()
   {
      return null; // SKELETON
   }
}
