package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmResponseMessage;

/**
 * CD: the PIN length, the PIN block under the target ZPK (16 hex) and its format code.
 */
public class Hsm9000TranslatePinZpkZpkRspMsg extends HsmResponseMessage
{
   private final byte[] encryptedPinBlock;

   public Hsm9000TranslatePinZpkZpkRspMsg( byte[] reply )
   {
      super( reply );
      // Skips the 2-digit PIN length.
      text( 2 );
      encryptedPinBlock = hex( 16 );
      // Reads past the 2-digit format code, which is not kept.
      text( 2 );
   }

   public byte[] getEncryptedPinBlock()
   {
      return encryptedPinBlock;
   }
}
