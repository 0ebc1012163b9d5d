// Stand-in for the framework's SCIKey: a key built from its fields or from its stored record.
package com.platform7.securecrypto;

import java.io.Serializable;

public class SCIKey implements Key, Serializable
{
   private final com.platform7.securecrypto.generickeyvalue.SCIKey stored;

   public SCIKey( byte[] mkId, String smType, KeyUsage[] keyUsage, Component component, KeyType keyType, int keySize,
         int cryptoEngineVersion, byte[] smExtension, byte[] keyValue )
   {
      this( new com.platform7.securecrypto.generickeyvalue.SCIKey( mkId, smType, keyUsage, component, keyType, keySize,
            cryptoEngineVersion, smExtension, keyValue ) );
   }

   public SCIKey( com.platform7.securecrypto.generickeyvalue.SCIKey stored ) { this.stored = stored; }

   public String getSMType() throws SecureCryptoException { return stored.smType; }

   public byte[] getSMExtension() throws SecureCryptoException { return stored.smExtension; }

   public byte[] getKeyValue() throws SecureCryptoException { return stored.keyValue; }

   public KeyUsage[] getKeyUsage() throws SecureCryptoException { return stored.keyUsage; }

   public KeyType getKeyType() throws SecureCryptoException { return stored.keyType; }

   public Component getComponent() throws SecureCryptoException { return stored.component; }

   public int getKeySize() throws SecureCryptoException { return stored.keySize; }

   public Algorithm getEncodingAlgorithm() throws SecureCryptoException { return stored.keyUsage[0].getAlgorithm(); }

   public Usage getEncodingUsage() throws SecureCryptoException { return stored.keyUsage[0].getUsage(); }

   public byte[] getMKIdentifier() throws SecureCryptoException { return stored.mkId; }
}
