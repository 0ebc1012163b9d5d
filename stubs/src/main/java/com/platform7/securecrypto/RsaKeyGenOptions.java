// Stand-in for the framework's RsaKeyGenOptions: what an RSA key pair is to be.
package com.platform7.securecrypto;

public class RsaKeyGenOptions
{
   private final PKIKeyType pkiKeyType;
   private final int keySize;
   private final byte[] publicExponent;
   private final KeyUsage keyUsage;

   public RsaKeyGenOptions( PKIKeyType pkiKeyType, int keySize, byte[] publicExponent, KeyUsage keyUsage )
   {
      this.pkiKeyType = pkiKeyType;
      this.keySize = keySize;
      this.publicExponent = publicExponent;
      this.keyUsage = keyUsage;
   }

   public void validate() throws SecureCryptoException
   {
      if( keySize < 512 || keySize > 4096 ) throw new SecureCryptoException( "RSA key size out of range: " + keySize );
      if( keyUsage == null || !keyUsage.getAlgorithm().isRSA() ) throw new SecureCryptoException( "Key usage is not RSA: " + keyUsage );
   }

   public PKIKeyType getPkiKeyType() { return pkiKeyType; }

   public int getKeySize() { return keySize; }

   public byte[] getPublicExponent() { return publicExponent; }

   public KeyUsage getKeyUsage() { return keyUsage; }
}
