// Stand-in for the framework's Capability: whether a function is supported, and with what.
package com.platform7.securecrypto;

import java.util.Arrays;

public class Capability
{
   private final boolean supported;
   private final Algorithm[] algorithms;
   private final FragmentType[] fragmentTypes;
   private final HashAlgorithm[] hashAlgorithms;
   private final PadMode[] padModes;

   public Capability( boolean supported, Algorithm[] algorithms, FragmentType[] fragmentTypes, HashAlgorithm[] hashAlgorithms, PadMode[] padModes )
   {
      this.supported = supported;
      this.algorithms = algorithms;
      this.fragmentTypes = fragmentTypes;
      this.hashAlgorithms = hashAlgorithms;
      this.padModes = padModes;
   }

   public boolean isSupported() { return supported; }

   public Algorithm[] getAlgorithms() { return algorithms; }

   public String toString()
   {
      return "Capability[supported=" + supported + ", algorithms=" + Arrays.toString( algorithms ) + ", fragmentTypes="
            + Arrays.toString( fragmentTypes ) + ", hashAlgorithms=" + Arrays.toString( hashAlgorithms ) + ", padModes=" + Arrays.toString( padModes ) + "]";
   }
}
