// Stand-in for the framework's KeyAndCheckValue: a key under the LMK, as its scheme-prefixed text, and its check value.
package com.platform7.securecrypto;

public class KeyAndCheckValue
{
   private final byte[] key;
   private final byte[] checkValue;

   public KeyAndCheckValue( byte[] key, byte[] checkValue )
   {
      this.key = key;
      this.checkValue = checkValue;
   }

   public byte[] getKey() { return key; }

   public byte[] getCheckValue() { return checkValue; }
}
