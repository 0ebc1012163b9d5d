// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000RsaKeyAndCertRspMsg extends HsmResponseMessage
{
   public Hsm9000RsaKeyAndCertRspMsg( byte[] reply )
   {
      super( reply );
   }

   public EmvDdaData getDdaData()
   {
      return null; // SKELETON
   }
}
