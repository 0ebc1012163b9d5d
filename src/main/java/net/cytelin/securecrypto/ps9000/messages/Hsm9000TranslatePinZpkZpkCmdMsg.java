package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.common.utilities.ByteArrayUtilities;
import com.platform7.hsm.HsmCommandMessage;
import com.platform7.securecrypto.PINBlockFormat;
import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.SecureCryptoException;
import com.platform7.securecrypto.ThalesKey;

/**
 * CC: translates a PIN block from one ZPK to another. Fields: the source and target ZPK, the
 * maximum PIN length, the PIN block (16 hex), the source and target format codes, and the 12
 * rightmost PAN digits before the check digit, padded on the left with zeros.
 */
public class Hsm9000TranslatePinZpkZpkCmdMsg extends HsmCommandMessage
{
   public Hsm9000TranslatePinZpkZpkCmdMsg( ProtectedKey keyFrom, ProtectedKey keyTo, PINBlockFormat formatFrom, PINBlockFormat formatTo, String pan, byte[] pinBlock, int lmkSet )
   throws SecureCryptoException
   {
      super( "CC", Hsm9000TranslatePinZpkZpkRspMsg.class );
      add( new ThalesKey( keyFrom.getKeyValue(), keyFrom.getSMExtension() ).getKey() );
      add( new ThalesKey( keyTo.getKeyValue(), keyTo.getSMExtension() ).getKey() );
      // The maximum PIN length sent is always 12.
      add( "12" );
      add( ByteArrayUtilities.stringify_nospaces( pinBlock ) );
      add( formatFrom.getPs9000Code() );
      add( formatTo.getPs9000Code() );
      // Drops the check digit, left-pads with zeros and keeps the last 12: 4123456789012345 gives
      // 345678901234, and 412345678901 gives 041234567890.
      String account = "000000000000" + pan.substring( 0, pan.length() - 1 );
      add( account.substring( account.length() - 12 ) );
      addLmk( lmkSet );
   }
}
