package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmResponseMessage;

/**
 * The reply to M6: the MAC, the last CBC block, in 16 hex digits.
 */
public class Hsm9000AuthenticationRspMsg extends HsmResponseMessage
{
   private final byte[] mac;

   public Hsm9000AuthenticationRspMsg( byte[] reply )
   {
      super( reply );
      // Read once in the constructor; getMac returns that same array on every call.
      mac = hex( 16 );
   }

   public byte[] getMac()
   {
      return mac;
   }
}
