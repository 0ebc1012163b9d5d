// Stand-in for the framework's HsmGenerateSignatureResponse: the EX reply, the signature.
package com.platform7.hsm;

public class HsmGenerateSignatureResponse extends HsmResponseMessage
{
   private final byte[] signature;

   public HsmGenerateSignatureResponse( byte[] reply )
   {
      super( reply );
      signature = data();
   }

   public byte[] getSignature() { return signature; }
}
