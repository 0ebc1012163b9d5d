// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmGenerateRSAKeySet extends HsmCommandMessage
{
   public HsmGenerateRSAKeySet( PKIKeyType pkiKeyType, int keyBits, byte[] exponent, int lmkSet )
   {
      super( "??", HsmGenerateRSAKeySetResponse.class ); // SKELETON
   }
}
