// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmGenerateCVVResponse extends HsmResponseMessage
{
   public HsmGenerateCVVResponse( byte[] reply )
   {
      super( reply );
   }

   public String getCvv()
   {
      return null; // SKELETON
   }
}
