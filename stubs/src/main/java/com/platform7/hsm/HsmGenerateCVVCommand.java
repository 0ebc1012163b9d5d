// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmGenerateCVVCommand extends HsmCommandMessage
{
   public HsmGenerateCVVCommand( GenerateCvvData cvvData, String pan, ProtectedKey cvk, boolean flag )
   {
      super( "??", HsmGenerateCVVResponse.class ); // SKELETON
   }
}
