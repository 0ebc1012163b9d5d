// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmTranslatePublicKeyCommand extends HsmCommandMessage
{
   public HsmTranslatePublicKeyCommand( byte[] nativeKey, int lmkSet )
   {
      super( "??", HsmTranslatePublicKeyResponse.class ); // SKELETON
   }
}
