// Stand-in for the framework's HSMStatus: a Thales HSM's status reply as a module status.
package com.platform7.hsm;

import com.platform7.securecrypto.SecureModuleStatus;

public class HSMStatus implements SecureModuleStatus
{
   private final HsmStatusResponse response;

   public HSMStatus( HsmStatusResponse response ) { this.response = response; }

   public String toString()
   {
      return "HSMStatus[firmware=" + response.getFirmwareNumber() + ", connections=" + response.getConnections()
            + ", bufferSize=" + response.getBufferSize() + "]";
   }
}
