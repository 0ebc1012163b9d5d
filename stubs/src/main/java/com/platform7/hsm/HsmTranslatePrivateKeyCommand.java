// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmTranslatePrivateKeyCommand extends HsmCommandMessage
{
   public HsmTranslatePrivateKeyCommand( byte[] key, int lmkSet )
   {
      super( "??", HsmTranslatePrivateKeyResponse.class ); // SKELETON
   }
}
