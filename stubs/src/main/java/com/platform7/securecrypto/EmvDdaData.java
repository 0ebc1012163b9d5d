// Stand-in for the framework's EmvDdaData: an ICC public key, its certificate and the ICC private key under a KEK.
package com.platform7.securecrypto;

public class EmvDdaData
{
   private final byte[] iccPublicKey, iccCertificate, iccPublicKeyRemainder, iccPrivateKeyUnderKek;

   public EmvDdaData( byte[] iccPublicKey, byte[] iccCertificate, byte[] iccPublicKeyRemainder, byte[] iccPrivateKeyUnderKek )
   {
      this.iccPublicKey = iccPublicKey;
      this.iccCertificate = iccCertificate;
      this.iccPublicKeyRemainder = iccPublicKeyRemainder;
      this.iccPrivateKeyUnderKek = iccPrivateKeyUnderKek;
   }

   /** The DER encoding of the ICC public key. */
   public byte[] getIccPublicKey() { return iccPublicKey; }

   public byte[] getIccCertificate() { return iccCertificate; }

   /** The ICC modulus bytes that do not fit in the certificate; empty when all fit. */
   public byte[] getIccPublicKeyRemainder() { return iccPublicKeyRemainder; }

   public byte[] getIccPrivateKeyUnderKek() { return iccPrivateKeyUnderKek; }
}
