// Stand-in for the framework's HsmGeneratePublicKeyMACResponse: the EP reply, the public key's 4-byte MAC.
package com.platform7.hsm;

public class HsmGeneratePublicKeyMACResponse extends HsmResponseMessage
{
   private final byte[] mac;

   public HsmGeneratePublicKeyMACResponse( byte[] reply )
   {
      super( reply );
      mac = bytes( 4 );
   }

   public byte[] getMAC() { return mac; }
}
