// SKELETON
package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.*;
import com.platform7.securecrypto.*;

public class Hsm9000RsaKeyAndCertCmdMsg extends HsmCommandMessage
{
   public Hsm9000RsaKeyAndCertCmdMsg( String firmware, RsaKeyType rsaKeyType, int keyLength, byte[] exponent, PadMode padMode, ProtectedKey kek, boolean strongPrimes, CipherMode mode, byte[] iv, EmvCertificateType certType, CardScheme cardScheme, HashAlgorithm hashAlgorithm, SignatureAlgorithm signatureAlgorithm, String pan, byte[] expiry, byte[] serial, byte[] sad, ProtectedKey issuerKey, int lmkSet )
   {
      super( "??", Hsm9000RsaKeyAndCertRspMsg.class ); // SKELETON
   }

   public Hsm9000RsaKeyAndCertCmdMsg( String firmware, RsaKeyType rsaKeyType, KeyPair iccKey, PadMode padMode, ProtectedKey kek, CipherMode mode, byte[] iv, EmvCertificateType certType, CardScheme cardScheme, HashAlgorithm hashAlgorithm, SignatureAlgorithm signatureAlgorithm, String pan, byte[] expiry, byte[] serial, byte[] sad, ProtectedKey issuerKey, int lmkSet )
   {
      super( "??", Hsm9000RsaKeyAndCertRspMsg.class ); // SKELETON
   }
}
