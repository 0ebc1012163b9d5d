// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000GenerateKeyCmdMsg extends HsmCommandMessage
{
   public Hsm9000GenerateKeyCmdMsg( RefinedKeyUsage rku, int keyBits, ThalesKey zmk, String zmkKeyScheme, int lmkSet )
   {
      super( "??", Hsm9000GenericKeyRspMsg.class ); // SKELETON
   }
}
