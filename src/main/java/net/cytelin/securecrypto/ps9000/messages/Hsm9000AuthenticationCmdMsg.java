package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmCommandMessage;
import com.platform7.hsm.HsmUtilities;
import com.platform7.securecrypto.Key;
import com.platform7.securecrypto.SecureCryptoException;

/**
 * M6, generate a MAC: the pass flag (1 single DES with the key's left half, 0 the full key), the key
 * type code, the key, the IV in hex (zeros when none is given), then the data, zero padded by the HSM.
 */
public class Hsm9000AuthenticationCmdMsg extends HsmCommandMessage
{
   public Hsm9000AuthenticationCmdMsg( byte[] data, boolean singleDes, Key macKey, byte[] iv, int lmkSet ) throws SecureCryptoException
   {
      super( "M6", Hsm9000AuthenticationRspMsg.class );
      // Uses the same key type code and key formatting as M0 and M2.
      add( (singleDes ? "1" : "0") + Hsm9000EncryptDataBlockCmdMsg.key( macKey ) );
      // A null IV becomes 8 zero bytes, which is 16 hex zeros in the message.
      add( HsmUtilities.stringify_nospaces( (iv == null) ? new byte[8] : iv ) );
      addData( data );
      // The LMK set is always appended after the data.
      addLmk( lmkSet );
   }
}
