package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmCommandMessage;
import com.platform7.hsm.HsmUtilities;
import com.platform7.securecrypto.CipherMode;
import com.platform7.securecrypto.Key;
import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.SecureCryptoException;
import com.platform7.securecrypto.ThalesKey;

import net.cytelin.securecrypto.PS9000DesKeySmExtension;

/**
 * M0, encrypt a data block: the key fields (mode flag, key type code, key, IV for CBC), then the data.
 */
public class Hsm9000EncryptDataBlockCmdMsg extends HsmCommandMessage
{
   /**
    * keyFields and key are package-private so that M2 and M6 build identical key fields.
    */
   public Hsm9000EncryptDataBlockCmdMsg( byte[] data, ProtectedKey key, CipherMode mode, byte[] iv, int lmkSet ) throws SecureCryptoException
   {
      super( "M0", Hsm9000MsgEncryptionRspMsg.class );
      add( keyFields( key, mode, iv ) );
      addData( data );
      addLmk( lmkSet );
   }

   /**
    * The mode flag (0 ECB, 1 CBC), the key type code and the key under the LMK, and for CBC the IV in hex.
    */
   static String keyFields( ProtectedKey key, CipherMode mode, byte[] iv ) throws SecureCryptoException
   {
      // Any mode other than CBC, null included, sends flag 0 and leaves out the IV.
      boolean cbc = CipherMode.CBC.equals( mode );
      return (cbc ? "1" : "0") + key( key ) + (cbc ? HsmUtilities.stringify_nospaces( iv ) : "");
   }

   /**
    * The key type code and the key under the LMK.
    */
   static String key( Key key ) throws SecureCryptoException
   {
      byte[] smExtension = key.getSMExtension();
      // One SM extension supplies both the type code and the key formatting, so the two always
      // describe the same key.
      return new PS9000DesKeySmExtension( smExtension ).getRkuStr() + new ThalesKey( key.getKeyValue(), smExtension ).getKey();
   }
}
