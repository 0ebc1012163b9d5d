// Stand-in for the framework's HsmGenerateCVVResponse: the CX reply, three CVV digits.
package com.platform7.hsm;

public class HsmGenerateCVVResponse extends HsmResponseMessage
{
   private final String cvv;

   public HsmGenerateCVVResponse( byte[] reply )
   {
      super( reply );
      cvv = text( 3 );
   }

   public String getCvv() { return cvv; }
}
