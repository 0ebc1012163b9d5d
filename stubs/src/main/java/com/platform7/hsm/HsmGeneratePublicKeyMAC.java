// Stand-in for the framework's HsmGeneratePublicKeyMAC: the EO command, MAC a DER public key under the LMK.
package com.platform7.hsm;

public class HsmGeneratePublicKeyMAC extends HsmCommandMessage
{
   public HsmGeneratePublicKeyMAC( int keyEncoding, byte[] der, Integer lmkSet )
   {
      super( "EO", HsmGeneratePublicKeyMACResponse.class );
      add( String.format( "%02d", keyEncoding ) );
      addData( der );
      addLmk( lmkSet );
   }
}
