// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmValidateSignature extends HsmCommandMessage
{
   public HsmValidateSignature( String header, int hashId, int padModeId, byte[] signature, byte[] message, byte[] mac, byte[] der, Integer lmkSet )
   {
      super( "??", HsmValidateSignatureResponse.class ); // SKELETON
   }
}
