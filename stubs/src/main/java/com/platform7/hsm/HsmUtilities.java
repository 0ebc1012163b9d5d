// Stand-in for the framework's HsmUtilities: hex text of binary data.
package com.platform7.hsm;

import com.platform7.common.utilities.ByteArrayUtilities;

public class HsmUtilities
{
   public static String stringify_nospaces( byte[] data )
   {
      return ByteArrayUtilities.stringify_nospaces( data );
   }
}
