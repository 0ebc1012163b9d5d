package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmResponseMessage;
import com.platform7.securecrypto.SecureCryptoException;
import com.platform7.securecrypto.ThalesKey;

/**
 * The A1, A7 and A9 replies: the key under the LMK (not in A9), the key under the ZMK (A9, and A1
 * in mode 1), then the 6-digit check value.
 */
public class Hsm9000GenericKeyRspMsg extends HsmResponseMessage
{
   private String keyUnderLmk;
   private String keyUnderZmk;

   public Hsm9000GenericKeyRspMsg( byte[] reply )
   {
      super( reply );
      // An A9 reply has no key under the LMK, so its first key is the one under the ZMK.
      if( !"A9".equals( getResponseCode() ) )
      {
         keyUnderLmk = key();
      }
      // Only the 6-digit check value remains unless a key under the ZMK comes first.
      if( remaining() > 6 )
      {
         keyUnderZmk = key();
      }
   }

   /**
    * keyUnderLmk stays null for A9, and keyUnderZmk when only the check value follows; call a
    * getter only for a key the reply holds.
    */
   public ThalesKey getKeyUnderLmk() throws SecureCryptoException
   {
      return new ThalesKey( keyUnderLmk.getBytes() );
   }

   public ThalesKey getKeyUnderZmk() throws SecureCryptoException
   {
      return new ThalesKey( keyUnderZmk.getBytes() );
   }
}
