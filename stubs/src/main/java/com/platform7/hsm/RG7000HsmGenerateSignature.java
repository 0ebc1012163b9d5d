// Stand-in for the framework's RG7000HsmGenerateSignature: the EW command without an LMK set.
package com.platform7.hsm;

import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.SecureCryptoException;

public class RG7000HsmGenerateSignature extends HsmCommandMessage
{
   public RG7000HsmGenerateSignature( int hashId, int padModeId, byte[] message, ProtectedKey key ) throws SecureCryptoException
   {
      super( "EW", HsmGenerateSignatureResponse.class );
      add( String.format( "%02d01%02d", hashId, padModeId ) );
      addData( message );
      addData( key.getKeyValue() );
   }
}
