// Stand-in for the framework's Key: a key as the secure module holds it.
package com.platform7.securecrypto;

public interface Key
{
   String getSMType() throws SecureCryptoException;
   byte[] getSMExtension() throws SecureCryptoException;
   byte[] getKeyValue() throws SecureCryptoException;
   KeyUsage[] getKeyUsage() throws SecureCryptoException;
   KeyType getKeyType() throws SecureCryptoException;
   Component getComponent() throws SecureCryptoException;
   int getKeySize() throws SecureCryptoException;
   Algorithm getEncodingAlgorithm() throws SecureCryptoException;
   byte[] getMKIdentifier() throws SecureCryptoException;
}
