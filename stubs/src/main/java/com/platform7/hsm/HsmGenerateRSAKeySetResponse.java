// Stand-in for the framework's HsmGenerateRSAKeySetResponse: the EJ reply, the DER public key and the private key under the LMK.
package com.platform7.hsm;

public class HsmGenerateRSAKeySetResponse extends HsmResponseMessage
{
   private final byte[] publicKey;
   private final byte[] encryptedSecretKey;

   public HsmGenerateRSAKeySetResponse( byte[] reply )
   {
      super( reply );
      publicKey = data();
      encryptedSecretKey = data();
   }

   public byte[] getPublicKey() { return publicKey; }

   public byte[] getEncryptedSecretKey() { return encryptedSecretKey; }
}
