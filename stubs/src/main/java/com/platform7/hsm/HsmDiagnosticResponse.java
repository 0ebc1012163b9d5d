// Stand-in for the framework's HsmDiagnosticResponse: the ND reply, with the LMK check value and firmware number.
package com.platform7.hsm;

public class HsmDiagnosticResponse extends HsmResponseMessage
{
   private final String lmkCheck;
   private final String firmwareNumber;

   public HsmDiagnosticResponse( byte[] reply )
   {
      super( reply );
      lmkCheck = text( 16 );
      firmwareNumber = text( 9 );
   }

   public String getlmkCheck() { return lmkCheck; }

   public String getFirmwareNumber() { return firmwareNumber; }
}
