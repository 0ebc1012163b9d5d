// Stand-in for the framework's HsmStatusMessage: the NO status command.
package com.platform7.hsm;

public class HsmStatusMessage extends HsmCommandMessage
{
   public HsmStatusMessage( String header, byte mode )
   {
      super( header, "NO", HsmStatusResponse.class );
      add( "0" );
      add( new byte[] { mode } );
   }
}
