// Stand-in for the framework's MacParams: the MAC key, the kind of MAC and the IV.
package com.platform7.securecrypto;

public class MacParams
{
   public enum MacType { WHOLESALE_MAC, RETAIL_MAC }

   private final Key macKey;
   private final MacType macType;
   private final byte[] iv;

   public MacParams( Key macKey, MacType macType ) { this( macKey, macType, null ); }

   public MacParams( Key macKey, MacType macType, byte[] iv )
   {
      this.macKey = macKey;
      this.macType = macType;
      this.iv = iv;
   }

   public Key getMacKey() { return macKey; }

   public MacType getMacType() { return macType; }

   public byte[] getIv() { return iv; }
}
