// Stand-in for the framework's KeyPair: a private key and its public key.
package com.platform7.securecrypto;

public class KeyPair
{
   private final ProtectedKey privateKey;
   private final AuthenticKey publicKey;

   public KeyPair( ProtectedKey privateKey, AuthenticKey publicKey )
   {
      this.privateKey = privateKey;
      this.publicKey = publicKey;
   }

   public ProtectedKey getPrivateKey() { return privateKey; }

   public AuthenticKey getPublicKey() { return publicKey; }
}
