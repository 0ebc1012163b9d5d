package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmCommandMessage;
import com.platform7.securecrypto.CipherMode;
import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.SecureCryptoException;

/**
 * M4, translate a data block: the key fields of the source key, then of the destination key, as M0
 * sends them, then the data.
 */
public class Hsm9000TransformDataBlockCmdMsg extends HsmCommandMessage
{
   public Hsm9000TransformDataBlockCmdMsg( byte[] data, ProtectedKey keyFrom, byte[] ivFrom, CipherMode modeFrom, ProtectedKey keyTo, byte[] ivTo,
      CipherMode modeTo, int lmkSet ) throws SecureCryptoException
   {
      super( "M4", Hsm9000MsgEncryptionRspMsg.class );
      // Source key fields, then destination, from the same helper M0 uses, so both keep one
      // layout.
      add( Hsm9000EncryptDataBlockCmdMsg.keyFields( keyFrom, modeFrom, ivFrom ) );
      add( Hsm9000EncryptDataBlockCmdMsg.keyFields( keyTo, modeTo, ivTo ) );
      // The data comes last, after both key groups.
      addData( data );
      addLmk( lmkSet );
   }
}
