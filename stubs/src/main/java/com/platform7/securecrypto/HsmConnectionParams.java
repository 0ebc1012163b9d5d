// Stand-in for the framework's HsmConnectionParams: where the HSM is and how to use it.
package com.platform7.securecrypto;

public class HsmConnectionParams
{
   private final String hsmType;
   private final String ip;
   private final int port;
   private final int lmkSet;
   private final byte[] defaultKeygenMkId;
   private final String forcedThalesLmkCheckValue;

   public HsmConnectionParams( String hsmType, String ip, int port, int lmkSet, byte[] defaultKeygenMkId, String forcedThalesLmkCheckValue )
   {
      this.hsmType = hsmType;
      this.ip = ip;
      this.port = port;
      this.lmkSet = lmkSet;
      this.defaultKeygenMkId = defaultKeygenMkId;
      this.forcedThalesLmkCheckValue = forcedThalesLmkCheckValue;
   }

   public String getHsmType() { return hsmType; }

   public String getIp() { return ip; }

   public int getPort() { return port; }

   public int getLmkSet() { return lmkSet; }

   public byte[] getDefaultKeygenMkId() { return defaultKeygenMkId; }

   public String getForcedThalesLmkCheckValue() { return forcedThalesLmkCheckValue; }
}
