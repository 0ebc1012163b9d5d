// Stand-in for the framework's HsmDesMigrateOldToNewLmkCmdMsg: the BW command, a DES key from the old LMK to the new.
package com.platform7.hsm;

public class HsmDesMigrateOldToNewLmkCmdMsg extends HsmCommandMessage
{
   public HsmDesMigrateOldToNewLmkCmdMsg( String key, String keyTypeCode, int lmkSet )
   {
      super( "BW", HsmDesMigrateOldToNewLmkRspMsg.class );
      add( "FF" + "ZUT".indexOf( key.charAt( 0 ) ) + key + ";" + keyTypeCode );
      addLmk( lmkSet );
   }
}
