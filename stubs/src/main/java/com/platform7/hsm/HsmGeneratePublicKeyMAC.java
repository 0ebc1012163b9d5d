// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmGeneratePublicKeyMAC extends HsmCommandMessage
{
   public HsmGeneratePublicKeyMAC( int keyEncoding, byte[] der, Integer lmkSet )
   {
      super( "??", HsmGeneratePublicKeyMACResponse.class ); // SKELETON
   }
}
