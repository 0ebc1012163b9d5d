package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmResponseMessage;

/**
 * The reply to M0, M2, M4 and the KTU translation: one binary data field.
 */
public class Hsm9000MsgEncryptionRspMsg extends HsmResponseMessage
{
   private final byte[] encryptedImage;

   public Hsm9000MsgEncryptionRspMsg( byte[] reply )
   {
      super( reply );
      // The reply holds one binary field, kept as data() returns it.
      encryptedImage = data();
   }

   public byte[] getEncryptedImage()
   {
      return encryptedImage;
   }
}
