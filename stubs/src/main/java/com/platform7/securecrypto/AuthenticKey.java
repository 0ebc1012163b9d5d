// Stand-in for the framework's AuthenticKey: a public key with the module's MAC.
package com.platform7.securecrypto;

public interface AuthenticKey extends Key
{
   byte[] extractPublicKey() throws SecureCryptoException;
   byte[] getDEREncodedKey() throws SecureCryptoException;
   byte[] getMAC() throws SecureCryptoException;
}
