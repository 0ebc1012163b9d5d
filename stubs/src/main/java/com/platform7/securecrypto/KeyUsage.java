// Stand-in for the framework's KeyUsage: what a key is for and its algorithm.
package com.platform7.securecrypto;

import java.io.Serializable;

public class KeyUsage implements Serializable
{
   private final Usage usage;
   private final Algorithm algorithm;

   public KeyUsage( Usage usage, Algorithm algorithm )
   {
      this.usage = usage;
      this.algorithm = algorithm;
   }

   public Usage getUsage() { return usage; }

   public Algorithm getAlgorithm() { return algorithm; }

   public String toString() { return usage + "/" + algorithm; }
}
