// Stand-in for the framework's stored key record: the fields of a key as kept in storage.
package com.platform7.securecrypto.generickeyvalue;

import com.platform7.securecrypto.Component;
import com.platform7.securecrypto.KeyType;
import com.platform7.securecrypto.KeyUsage;

import java.io.Serializable;

public class SCIKey implements Serializable
{
   public final byte[] mkId;
   public final String smType;
   public final KeyUsage[] keyUsage;
   public final Component component;
   public final KeyType keyType;
   public final int keySize;
   public final byte[] smExtension;
   public final byte[] keyValue;

   public SCIKey( byte[] mkId, String smType, KeyUsage[] keyUsage, Component component, KeyType keyType, int keySize,
         int cryptoEngineVersion, byte[] smExtension, byte[] keyValue )
   {
      this.mkId = mkId;
      this.smType = smType;
      this.keyUsage = keyUsage;
      this.component = component;
      this.keyType = keyType;
      this.keySize = keySize;
      this.smExtension = smExtension;
      this.keyValue = keyValue;
   }

   public byte[] getKeyValue() { return keyValue; }
}
