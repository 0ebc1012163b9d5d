package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmResponseMessage;
import com.platform7.securecrypto.KeyAndCheckValue;

/**
 * The A5 reply: the formed key under the LMK and its 6-digit check value.
 */
public class Hsm9000FormKeyRspMsg extends HsmResponseMessage
{
   private final KeyAndCheckValue keyAndCheckValue;

   public Hsm9000FormKeyRspMsg( byte[] reply )
   {
      super( reply );
      // The key field is read before the check value, the order the reply carries them; 6 hex
      // digits give 3 bytes.
      keyAndCheckValue = new KeyAndCheckValue( key().getBytes(), hex( 6 ) );
   }

   public KeyAndCheckValue getKeyAndCheckValue()
   {
      return keyAndCheckValue;
   }
}
