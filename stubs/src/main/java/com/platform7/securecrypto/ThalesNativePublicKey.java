// Stand-in for the framework's ThalesNativePublicKey: a DER public key followed by its 4-byte MAC.
package com.platform7.securecrypto;

import java.util.Arrays;

public class ThalesNativePublicKey
{
   private final byte[] der;
   private final byte[] mac;

   public ThalesNativePublicKey( byte[] nativeKey ) throws SecureCryptoException
   {
      if( nativeKey == null || nativeKey.length <= 4 ) throw new SecureCryptoException( "Native public key too short" );
      this.der = Arrays.copyOf( nativeKey, nativeKey.length - 4 );
      this.mac = Arrays.copyOfRange( nativeKey, nativeKey.length - 4, nativeKey.length );
   }

   public byte[] getDerPublicKeyBytes() { return der; }

   public byte[] getMac() { return mac; }
}
