// Stand-in for the framework's HsmHashDataBlock: the GM command, a hash identifier (2 digits) and the data.
package com.platform7.hsm;

public class HsmHashDataBlock extends HsmCommandMessage
{
   public HsmHashDataBlock( int hashId, byte[] data, int lmkSet )
   {
      super( "GM", HsmHashDataBlockResponse.class );
      add( String.format( "%02d", hashId ) );
      addData( data );
      addLmk( lmkSet );
   }
}
