// SKELETON
package com.platform7.hsm;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class HsmHashDataBlock extends HsmCommandMessage
{
   public HsmHashDataBlock( int hashId, byte[] data, int lmkSet )
   {
      super( "??", HsmHashDataBlockResponse.class ); // SKELETON
   }
}
