// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmHashDataBlockResponse extends HsmResponseMessage
{
   public HsmHashDataBlockResponse( byte[] reply )
   {
      super( reply );
   }

   public byte[] getHashValue()
   {
      return null; // SKELETON
   }
}
