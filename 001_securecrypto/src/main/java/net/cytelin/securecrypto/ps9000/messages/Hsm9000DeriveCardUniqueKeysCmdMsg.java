// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000DeriveCardUniqueKeysCmdMsg extends HsmCommandMessage
{
   public Hsm9000DeriveCardUniqueKeysCmdMsg( String keyTypeCode, String masterKey, char option, byte[] derivationData, String kek, int lmkSet )
   {
      super( "??", Hsm9000DeriveCardUniqueKeysRspMsg.class ); // SKELETON
   }
}
