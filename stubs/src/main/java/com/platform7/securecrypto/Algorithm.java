// Stand-in for the framework's Algorithm: the encoding algorithms of a key.
package com.platform7.securecrypto;

public enum Algorithm
{
   DES1E, DES1D, DES2EDE, DES2EEE, DES2DDD, DES3EDE, RSA, RSA_MODEXP, RSA_ALL, RSA_CRT;

   public boolean isSingleDES() { return this == DES1E || this == DES1D; }

   public boolean isDoubleDES() { return this == DES2EDE || this == DES2EEE || this == DES2DDD; }

   public boolean isTripleDES() { return this == DES3EDE; }

   public boolean isDES() { return isSingleDES() || isDoubleDES() || isTripleDES(); }

   public boolean isRSA() { return name().startsWith( "RSA" ); }
}
