// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000GenerateIssuerCertCmdMsg extends HsmCommandMessage
{
   public Hsm9000GenerateIssuerCertCmdMsg( CardScheme cardScheme, int modulusLength, byte[] exponent, boolean strongPrimes, SignatureAlgorithm signatureAlgorithm, HashAlgorithm hashAlgorithm, String bin, byte[] expiry, byte[] serviceIdOrSerial, byte[] trackingOrIndex, int lmkSet )
   {
      super( "??", Hsm9000GenerateIssuerCertRspMsg.class ); // SKELETON
   }
}
