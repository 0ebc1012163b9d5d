package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmCommandMessage;
import com.platform7.securecrypto.RefinedKeyUsage;
import com.platform7.securecrypto.ThalesKey;

/**
 * A0: generates a DES key of the key type under the LMK; mode 1, when a ZMK is given, also
 * returns it under that ZMK.
 */
public class Hsm9000GenerateKeyCmdMsg extends HsmCommandMessage
{
   public Hsm9000GenerateKeyCmdMsg( RefinedKeyUsage rku, int keyBits, ThalesKey zmk, String zmkKeyScheme, int lmkSet )
   {
      super( "A0", Hsm9000GenericKeyRspMsg.class );
      // Mode flag, key type code, then the scheme letter by length: 64 bits gives Z, 128 U, 192 T;
      // below 64 or from 256 charAt throws.
      add( (zmk == null ? "0" : "1") + rku.getSmExt9000() + "ZUT".charAt( keyBits / 64 - 1 ) );
      if( zmk != null )
      {
         add( zmk.getKey() + zmkKeyScheme );
      }
      addLmk( lmkSet );
   }
}
