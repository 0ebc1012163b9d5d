// Stand-in for the framework's HsmTranslatePublicKeyResponse: the EV reply, the public key's MAC under the new LMK.
package com.platform7.hsm;

public class HsmTranslatePublicKeyResponse extends HsmResponseMessage
{
   private final byte[] mac;

   public HsmTranslatePublicKeyResponse( byte[] reply )
   {
      super( reply );
      mac = bytes( 4 );
   }

   public byte[] getMac() { return mac; }
}
