// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000GenerateSignature extends HsmCommandMessage
{
   public Hsm9000GenerateSignature( int hashId, int padModeId, byte[] message, ProtectedKey key, Integer lmkSet )
   {
      super( "??", HsmGenerateSignatureResponse.class ); // SKELETON
   }
}
