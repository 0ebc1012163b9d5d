// Stand-in for the framework's HsmGenerateRSAKeySet: the EI command, generate an RSA key pair.
package com.platform7.hsm;

import com.platform7.securecrypto.PKIKeyType;

public class HsmGenerateRSAKeySet extends HsmCommandMessage
{
   /** Key type indicator, modulus length in bits, public key encoding 01 (DER), then the public exponent if given. */
   public HsmGenerateRSAKeySet( PKIKeyType pkiKeyType, int keyBits, byte[] exponent, int lmkSet )
   {
      super( "EI", HsmGenerateRSAKeySetResponse.class );
      add( pkiKeyType.ordinal() + String.format( "%04d01", keyBits ) );
      if( exponent != null ) addData( exponent );
      addLmk( lmkSet );
   }
}
