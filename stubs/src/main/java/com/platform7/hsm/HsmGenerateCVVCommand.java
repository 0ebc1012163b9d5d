// Stand-in for the framework's HsmGenerateCVVCommand: the CW command, a card verification value under a CVK pair.
package com.platform7.hsm;

import com.platform7.securecrypto.GenerateCvvData;
import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.SecureCryptoException;
import com.platform7.securecrypto.ThalesKey;

public class HsmGenerateCVVCommand extends HsmCommandMessage
{
   public HsmGenerateCVVCommand( GenerateCvvData cvvData, String pan, ProtectedKey cvk, boolean expiryMmyy ) throws SecureCryptoException
   {
      super( "CW", HsmGenerateCVVResponse.class );
      add( new ThalesKey( cvk.getKeyValue(), cvk.getSMExtension() ).getKey() );
      String expiry = cvvData.getExpiry();
      add( pan + ";" + (expiryMmyy ? expiry.substring( 2 ) + expiry.substring( 0, 2 ) : expiry) + cvvData.getDeviceServiceCode() );
   }
}
