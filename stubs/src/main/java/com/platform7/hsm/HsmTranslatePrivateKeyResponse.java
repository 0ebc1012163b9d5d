// Stand-in for the framework's HsmTranslatePrivateKeyResponse: the EN reply, the private key under the new LMK.
package com.platform7.hsm;

public class HsmTranslatePrivateKeyResponse extends HsmResponseMessage
{
   private final byte[] secretKey;

   public HsmTranslatePrivateKeyResponse( byte[] reply )
   {
      super( reply );
      secretKey = data();
   }

   public byte[] getSecretKey() { return secretKey; }
}
