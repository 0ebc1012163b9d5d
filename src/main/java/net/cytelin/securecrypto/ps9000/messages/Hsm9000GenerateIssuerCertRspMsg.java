package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmResponseMessage;
import com.platform7.securecrypto.IssuerCertRequest;

/**
 * QJ: binary fields with the issuer public key (DER), its private key under the LMK and the
 * self-signed certificate request.
 */
public class Hsm9000GenerateIssuerCertRspMsg extends HsmResponseMessage
{
   private final IssuerCertRequest issuerData;

   public Hsm9000GenerateIssuerCertRspMsg( byte[] reply )
   {
      super( reply );
      // Java evaluates arguments left to right, so the three data() calls take the fields in reply
      // order.
      issuerData = new IssuerCertRequest( data(), data(), data() );
   }

   public IssuerCertRequest getIssuerData()
   {
      return issuerData;
   }
}
