// Stand-in for the framework's RefinedKeyUsage: kinds of key with their PS9000 key type codes.
package com.platform7.securecrypto;

public enum RefinedKeyUsage
{
   ZMK( "000", Usage.KEY_ENCIPHER ), ZPK( "001", Usage.PIN ), ZEK( "00A", Usage.ENCIPHER ), CVK( "402", Usage.CVV ),
   KEK( "107", Usage.KEY_ENCIPHER ), KMC( "207", Usage.DERIVE ), MK_AC( "109", Usage.DERIVE ), MK_SMI( "309", Usage.MAC ),
   MK_DAC( "409", Usage.DERIVE ), RSA_PRIV( "RSAPRV", Usage.SIGN ), RSA_PUB( "RSAPUB", Usage.VERIFY );

   private final String smExt9000;
   private final Usage usage;

   RefinedKeyUsage( String smExt9000, Usage usage )
   {
      this.smExt9000 = smExt9000;
      this.usage = usage;
   }

   public String getSmExt9000() { return smExt9000; }

   public KeyUsage[] getKeyUsageArray( int keyBits )
   {
      Algorithm alg = keyBits == 64 ? Algorithm.DES1E : keyBits == 128 ? Algorithm.DES2EDE : keyBits == 192 ? Algorithm.DES3EDE : null;
      if( alg == null ) throw new IllegalArgumentException( "No DES key of " + keyBits + " bits" );
      return new KeyUsage[] { new KeyUsage( usage, alg ) };
   }
}
