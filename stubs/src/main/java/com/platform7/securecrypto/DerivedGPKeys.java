// Stand-in for the framework's DerivedGPKeys: the GlobalPlatform ENC, MAC and DEK keys, each enciphered, with check values.
package com.platform7.securecrypto;

public class DerivedGPKeys
{
   private final byte[] encKey, encKcv, macKey, macKcv, dekKey, dekKcv;

   public DerivedGPKeys( byte[] encKey, byte[] encKcv, byte[] macKey, byte[] macKcv, byte[] dekKey, byte[] dekKcv )
   {
      this.encKey = encKey;
      this.encKcv = encKcv;
      this.macKey = macKey;
      this.macKcv = macKcv;
      this.dekKey = dekKey;
      this.dekKcv = dekKcv;
   }

   public byte[] getEncKey() { return encKey; }

   public byte[] getEncKcv() { return encKcv; }

   public byte[] getMacKey() { return macKey; }

   public byte[] getMacKcv() { return macKcv; }

   public byte[] getDekKey() { return dekKey; }

   public byte[] getDekKcv() { return dekKcv; }
}
