package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.common.utilities.ByteArrayUtilities;
import com.platform7.hsm.HsmResponseMessage;

/**
 * The A9 reply to an export under a KEK: the key under the KEK, read as its binary value.
 */
public class Hsm9000ExportUnderKekRspMsg extends HsmResponseMessage
{
   private final byte[] keyData;

   public Hsm9000ExportUnderKekRspMsg( byte[] reply )
   {
      super( reply );
      // substring(1) drops the scheme character, and the remaining hex is decoded to bytes.
      keyData = ByteArrayUtilities.byteify_nospaces( key().substring( 1 ) );
   }

   public byte[] getKeyData()
   {
      return keyData;
   }
}
