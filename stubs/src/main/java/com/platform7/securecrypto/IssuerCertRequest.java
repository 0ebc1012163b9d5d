// Stand-in for the framework's IssuerCertRequest: a new issuer key and its self-signed certificate request.
package com.platform7.securecrypto;

public class IssuerCertRequest
{
   private final byte[] publicKey, privateKeyUnderLmk, request;

   public IssuerCertRequest( byte[] publicKey, byte[] privateKeyUnderLmk, byte[] request )
   {
      this.publicKey = publicKey;
      this.privateKeyUnderLmk = privateKeyUnderLmk;
      this.request = request;
   }

   /** The DER encoding of the issuer public key. */
   public byte[] getPublicKey() { return publicKey; }

   public byte[] getPrivateKeyUnderLmk() { return privateKeyUnderLmk; }

   public byte[] getRequest() { return request; }
}
