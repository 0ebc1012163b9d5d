// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000GenerateIssuerCertRspMsg extends HsmResponseMessage
{
   public Hsm9000GenerateIssuerCertRspMsg( byte[] reply )
   {
      super( reply );
   }

   public IssuerCertRequest getIssuerData()
   {
      return null; // SKELETON
   }
}
