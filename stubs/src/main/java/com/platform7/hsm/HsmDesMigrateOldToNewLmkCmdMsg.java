// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmDesMigrateOldToNewLmkCmdMsg extends HsmCommandMessage
{
   public HsmDesMigrateOldToNewLmkCmdMsg( String key, String keyTypeCode, int lmkSet )
   {
      super( "??", HsmDesMigrateOldToNewLmkRspMsg.class ); // SKELETON
   }
}
