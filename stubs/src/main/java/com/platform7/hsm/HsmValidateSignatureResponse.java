// Stand-in for the framework's HsmValidateSignatureResponse: the EZ reply, which carries only its error code.
package com.platform7.hsm;

public class HsmValidateSignatureResponse extends HsmResponseMessage
{
   public HsmValidateSignatureResponse( byte[] reply )
   {
      super( reply );
   }
}
