package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmCommandMessage;
import com.platform7.hsm.HsmGenerateSignatureResponse;
import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.SecureCryptoException;

/**
 * EW, generate an RSA signature: the hash identifier, signature identifier 01 (RSA) and pad mode
 * identifier, then the message and the private key under the LMK, each with its length.
 */
public class Hsm9000GenerateSignature extends HsmCommandMessage
{
   public Hsm9000GenerateSignature( int hashId, int padModeId, byte[] message, ProtectedKey key, Integer lmkSet ) throws SecureCryptoException
   {
      super( "EW", HsmGenerateSignatureResponse.class );
      // Hash id, the fixed RSA id 01 and pad mode as 2-digit fields: hash 3 and pad mode 1 give
      // "030101"; values above 99 widen a field.
      add( String.format( "%02d01%02d", hashId, padModeId ) );
      addData( message );
      addData( key.getKeyValue() );
      addLmk( lmkSet );
   }
}
