package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.common.utilities.ByteArrayUtilities;
import com.platform7.hsm.HsmResponseMessage;

/**
 * KE: for each derived key, the key under the KEK (scheme character and hex) and its check
 * value (6 hex): one key for options A and B, the ENC, MAC and DEK keys for option C.
 */
public class Hsm9000DeriveCardUniqueKeysRspMsg extends HsmResponseMessage
{
   private final byte[][] keys = new byte[3][];
   private final byte[][] kcvs = new byte[3][];

   public Hsm9000DeriveCardUniqueKeysRspMsg( byte[] reply )
   {
      super( reply );
      // Stops after three keys or when the reply runs out. For options A and B, slots 1 and 2 stay
      // null, so their getters return null.
      for( int i = 0; (i < 3) && (remaining() > 0); i++ )
      {
         // substring(1) drops the scheme character before the hex is decoded.
         keys[i] = ByteArrayUtilities.byteify_nospaces( key().substring( 1 ) );
         kcvs[i] = hex( 6 );
      }
   }

   public byte[] getDkUnderKek()
   {
      // The Dk and CkEnc getters share slot 0 because only one option's layout applies to a reply.
      return keys[0];
   }

   public byte[] getDkKCV()
   {
      return kcvs[0];
   }

   public byte[] getCkEncUnderKek()
   {
      return keys[0];
   }

   public byte[] getCkEncKCV()
   {
      return kcvs[0];
   }

   public byte[] getCkMacUnderKek()
   {
      return keys[1];
   }

   public byte[] getCkMacKCV()
   {
      return kcvs[1];
   }

   public byte[] getCkDecUnderKek()
   {
      return keys[2];
   }

   public byte[] getCkDecKCV()
   {
      return kcvs[2];
   }
}
