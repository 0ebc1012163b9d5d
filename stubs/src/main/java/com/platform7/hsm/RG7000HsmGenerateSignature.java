// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class RG7000HsmGenerateSignature extends HsmCommandMessage
{
   public RG7000HsmGenerateSignature( int hashId, int padModeId, byte[] message, ProtectedKey key )
   {
      super( "??", HsmGenerateSignatureResponse.class ); // SKELETON
   }
}
