// Stand-in for the framework's HashParams: the hash algorithm and, for MAC-based hashes, the key.
package com.platform7.securecrypto;

public class HashParams
{
   private final HashAlgorithm hashAlgorithm;
   private final Key key;

   public HashParams( HashAlgorithm hashAlgorithm, Key key )
   {
      this.hashAlgorithm = hashAlgorithm;
      this.key = key;
   }

   public HashAlgorithm getHashAlgorithm() { return hashAlgorithm; }

   public Key getKey() { return key; }
}
