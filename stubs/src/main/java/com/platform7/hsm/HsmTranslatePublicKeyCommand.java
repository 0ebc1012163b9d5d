// Stand-in for the framework's HsmTranslatePublicKeyCommand: the EU command, a public key's MAC from the old LMK to the new.
package com.platform7.hsm;

import com.platform7.securecrypto.SecureCryptoException;
import com.platform7.securecrypto.ThalesNativePublicKey;

public class HsmTranslatePublicKeyCommand extends HsmCommandMessage
{
   /** The native key is the DER public key and its MAC; they go as the MAC, then the key. */
   public HsmTranslatePublicKeyCommand( byte[] nativeKey, int lmkSet ) throws SecureCryptoException
   {
      super( "EU", HsmTranslatePublicKeyResponse.class );
      ThalesNativePublicKey key = new ThalesNativePublicKey( nativeKey );
      add( key.getMac() );
      addData( key.getDerPublicKeyBytes() );
      addLmk( lmkSet );
   }
}
