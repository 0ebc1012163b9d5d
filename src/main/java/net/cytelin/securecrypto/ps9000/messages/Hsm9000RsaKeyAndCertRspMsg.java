package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmResponseMessage;
import com.platform7.securecrypto.EmvDdaData;

/**
 * QL: binary fields with the ICC public key (DER), its certificate, the modulus remainder and the
 * ICC private key under the KEK.
 */
public class Hsm9000RsaKeyAndCertRspMsg extends HsmResponseMessage
{
   private final EmvDdaData ddaData;

   public Hsm9000RsaKeyAndCertRspMsg( byte[] reply )
   {
      super( reply );
      // Arguments are evaluated left to right, so the four fields are read in reply order.
      ddaData = new EmvDdaData( data(), data(), data(), data() );
   }

   public EmvDdaData getDdaData()
   {
      return ddaData;
   }
}
