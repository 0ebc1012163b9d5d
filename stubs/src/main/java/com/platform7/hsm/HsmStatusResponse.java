// Stand-in for the framework's HsmStatusResponse: the NP reply, with buffer size, connections and firmware number.
package com.platform7.hsm;

public class HsmStatusResponse extends HsmResponseMessage
{
   private final String bufferSize;
   private final int connections;
   private final String firmwareNumber;

   public HsmStatusResponse( byte[] reply )
   {
      super( reply );
      bufferSize = text( 1 );
      connections = Integer.parseInt( text( 2 ) );
      firmwareNumber = text( 9 );
   }

   public String getBufferSize() { return bufferSize; }

   public int getConnections() { return connections; }

   public String getFirmwareNumber() { return firmwareNumber; }
}
