// Stand-in for the framework's HsmValidateSignature: the EY command, check a signature with a MACed public key.
package com.platform7.hsm;

public class HsmValidateSignature extends HsmCommandMessage
{
   public HsmValidateSignature( String header, int hashId, int padModeId, byte[] signature, byte[] message, byte[] mac, byte[] der, Integer lmkSet )
   {
      super( header, "EY", HsmValidateSignatureResponse.class );
      add( String.format( "%02d01%02d", hashId, padModeId ) );
      addData( signature );
      addData( message );
      add( mac );
      addData( der );
      addLmk( lmkSet );
   }
}
