// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmValidateSignatureResponse extends HsmResponseMessage
{
   public HsmValidateSignatureResponse( byte[] reply )
   {
      super( reply );
   }
}
