// Stand-in for the framework's HsmTranslatePrivateKeyCommand: the EM command, an RSA private key from the old LMK to the new.
package com.platform7.hsm;

public class HsmTranslatePrivateKeyCommand extends HsmCommandMessage
{
   public HsmTranslatePrivateKeyCommand( byte[] key, int lmkSet )
   {
      super( "EM", HsmTranslatePrivateKeyResponse.class );
      addData( key );
      addLmk( lmkSet );
   }
}
