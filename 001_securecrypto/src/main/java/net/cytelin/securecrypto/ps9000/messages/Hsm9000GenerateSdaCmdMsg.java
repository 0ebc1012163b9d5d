// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000GenerateSdaCmdMsg extends HsmCommandMessage
{
   public Hsm9000GenerateSdaCmdMsg( byte[] dac, byte[] sad, HashAlgorithm hashAlgorithm, ProtectedKey signingKey, int lmkSet )
   {
      super( "??", Hsm9000SimpleRspMsg.class ); // SKELETON
   }

   public Hsm9000GenerateSdaCmdMsg( byte[] sad, HashAlgorithm hashAlgorithm, ProtectedKey signingKey, ProtectedKey mkDac, String panAndPsn, int lmkSet )
   {
      super( "??", Hsm9000SimpleRspMsg.class ); // SKELETON
   }
}
