package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmCommandMessage;
import com.platform7.securecrypto.CipherMode;
import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.SecureCryptoException;

/**
 * M2, decrypt a data block: the key fields as M0 sends them, then the data.
 */
public class Hsm9000DecryptDataBlockCmdMsg extends HsmCommandMessage
{
   public Hsm9000DecryptDataBlockCmdMsg( byte[] data, ProtectedKey key, CipherMode mode, byte[] iv, int lmkSet ) throws SecureCryptoException
   {
      // M2 replies with the same response class as M0.
      super( "M2", Hsm9000MsgEncryptionRspMsg.class );
      // Shares keyFields with M0, so any change to that layout alters both commands.
      add( Hsm9000EncryptDataBlockCmdMsg.keyFields( key, mode, iv ) );
      addData( data );
      addLmk( lmkSet );
   }
}
