// Stand-in for the framework's HsmMessageTransfer: a connection that carries commands to an HSM.
package com.platform7.hsm;

import java.io.IOException;

public interface HsmMessageTransfer
{
   HsmResponseMessage hsmRequest( HsmCommandMessage cmd ) throws IOException, HsmException;
   boolean isOpen();
   boolean isBusy();
   void open() throws IOException;
   void close();
   void setLogConnectFails( Boolean logConnectFails );
}
