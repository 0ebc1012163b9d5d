// Stand-in for the framework's KeyKcv: an enciphered key and its check value.
package com.platform7.securecrypto;

public class KeyKcv
{
   private final byte[] key;
   private final byte[] kcv;

   public KeyKcv( byte[] key, byte[] kcv )
   {
      this.key = key;
      this.kcv = kcv;
   }

   public byte[] getKey() { return key; }

   public byte[] getKcv() { return kcv; }
}
