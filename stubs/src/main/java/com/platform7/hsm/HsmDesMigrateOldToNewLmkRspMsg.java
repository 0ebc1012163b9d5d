// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmDesMigrateOldToNewLmkRspMsg extends HsmResponseMessage
{
   public HsmDesMigrateOldToNewLmkRspMsg( byte[] reply )
   {
      super( reply );
   }

   public String getNewKeyValue()
   {
      return null; // SKELETON
   }
}
