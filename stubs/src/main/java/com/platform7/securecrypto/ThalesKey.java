// Stand-in for the framework's ThalesKey: a DES key under the LMK as its scheme character and hex text.
package com.platform7.securecrypto;

import com.platform7.common.utilities.ByteArrayUtilities;

import java.nio.charset.StandardCharsets;

public class ThalesKey
{
   private final char keyType;
   private final String hex;

   public ThalesKey( byte[] nativeKey ) throws SecureCryptoException
   {
      String text = new String( nativeKey, StandardCharsets.US_ASCII );
      if( text.length() < 17 || !text.substring( 1 ).matches( "([0-9A-Fa-f]{16})+" ) )
         throw new SecureCryptoException( "Not a scheme-prefixed hex key: " + text );
      this.keyType = text.charAt( 0 );
      this.hex = text.substring( 1 ).toUpperCase();
   }

   public ThalesKey( byte[] keyValue, byte[] smExtension )
   {
      this.keyType = (char) smExtension[smExtension.length - 1];
      this.hex = ByteArrayUtilities.stringify_nospaces( keyValue );
   }

   public String getKey() { return keyType + hex; }

   public String getKeyWithoutTypeChar() { return hex; }

   public char getKeyType() { return keyType; }

   public int getKeySize() { return hex.length() * 4; }
}
