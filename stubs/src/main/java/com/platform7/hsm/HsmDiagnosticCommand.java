// Stand-in for the framework's HsmDiagnosticCommand: the NC diagnostics command.
package com.platform7.hsm;

public class HsmDiagnosticCommand extends HsmCommandMessage
{
   public HsmDiagnosticCommand( int lmkSet )
   {
      super( "NC", HsmDiagnosticResponse.class );
      addLmk( lmkSet );
   }
}
