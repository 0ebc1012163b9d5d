package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmCommandMessage;
import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.SecureCryptoException;
import com.platform7.securecrypto.ThalesKey;

/**
 * BU: the check value of a key under the LMK, given with its length flag and key type code.
 */
public class Hsm9000GenerateLmkKcvCmdMsg extends HsmCommandMessage
{
   public Hsm9000GenerateLmkKcvCmdMsg( ProtectedKey key, int lmkSet ) throws SecureCryptoException
   {
      super( "BU", Hsm9000SimpleRspMsg.class );
      ThalesKey thalesKey = new ThalesKey( key.getKeyValue(), key.getSMExtension() );
      // The length flag is the scheme letter's position in "ZUT": Z gives "FF0", U "FF1", T "FF2".
      add( "FF" + "ZUT".indexOf( thalesKey.getKeyType() ) );
      add( thalesKey.getKey() );
      // The first three bytes of the SM extension follow a ";" as the key type code.
      add( ";" + new String( key.getSMExtension(), 0, 3 ) );
      addLmk( lmkSet );
   }
}
