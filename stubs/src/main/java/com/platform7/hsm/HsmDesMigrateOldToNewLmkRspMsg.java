// Stand-in for the framework's HsmDesMigrateOldToNewLmkRspMsg: the BX reply, the key under the new LMK.
package com.platform7.hsm;

public class HsmDesMigrateOldToNewLmkRspMsg extends HsmResponseMessage
{
   private final String newKeyValue;

   public HsmDesMigrateOldToNewLmkRspMsg( byte[] reply )
   {
      super( reply );
      newKeyValue = key();
   }

   public String getNewKeyValue() { return newKeyValue; }
}
