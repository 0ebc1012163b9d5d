// Stand-in for the framework's HsmHashDataBlockResponse: the GN reply, the hash value in binary.
package com.platform7.hsm;

public class HsmHashDataBlockResponse extends HsmResponseMessage
{
   private final byte[] hashValue;

   public HsmHashDataBlockResponse( byte[] reply )
   {
      super( reply );
      hashValue = rest();
   }

   public byte[] getHashValue() { return hashValue; }
}
