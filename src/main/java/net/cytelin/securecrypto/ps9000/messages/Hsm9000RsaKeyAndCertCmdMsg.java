package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.common.utilities.ByteArrayUtilities;
import com.platform7.hsm.HsmCommandMessage;
import com.platform7.securecrypto.CardScheme;
import com.platform7.securecrypto.CipherMode;
import com.platform7.securecrypto.EmvCertificateType;
import com.platform7.securecrypto.HashAlgorithm;
import com.platform7.securecrypto.KeyPair;
import com.platform7.securecrypto.PadMode;
import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.RsaKeyType;
import com.platform7.securecrypto.SecureCryptoException;
import com.platform7.securecrypto.SignatureAlgorithm;
import com.platform7.securecrypto.ThalesKey;

import java.nio.charset.StandardCharsets;

import net.cytelin.securecrypto.PS9000DesKeySmExtension;

/**
 * QK: an ICC RSA key pair, new or given, with its EMV ICC public key certificate signed by the
 * issuer private key, and the ICC private key (CRT components or private exponent) under a KEK.
 * Fields: the firmware number, private key form (1 CRT, 0 private exponent), key source (0 new:
 * 4-digit bits, strong primes 1 or 0, and the exponent; 1 given: private key under the LMK, DER
 * public key, its 4-byte MAC), KEK key type code and KEK, pad mode (1 zero padding, 0 none),
 * cipher mode (0 ECB, 1 CBC and the IV), certificate type (0 ICC public key, 1 ICC PIN
 * encipherment), PAN padded with F to 20 digits, expiry date and serial number in hex, hash
 * algorithm, static data, issuer private key under the LMK.
 */
public class Hsm9000RsaKeyAndCertCmdMsg extends HsmCommandMessage
{
   /**
    * New ICC key: key source 0, then bit count, strong primes and exponent.
    */
   public Hsm9000RsaKeyAndCertCmdMsg( String firmware, RsaKeyType rsaKeyType, int keyLength, byte[] exponent, PadMode padMode, ProtectedKey kek, boolean strongPrimes, CipherMode mode, byte[] iv, EmvCertificateType certType, CardScheme cardScheme, HashAlgorithm hashAlgorithm, SignatureAlgorithm signatureAlgorithm, String pan, byte[] expiry, byte[] serial, byte[] sad, ProtectedKey issuerKey, int lmkSet ) throws SecureCryptoException
   {
      super( "QK", Hsm9000RsaKeyAndCertRspMsg.class );
      addData( firmware.getBytes( StandardCharsets.US_ASCII ) );
      // Form, key source, 4-digit bits and strong primes in one field: CRT, 1024 bits, strong
      // primes gives "1010241".
      add( (RsaKeyType.CRT.equals( rsaKeyType ) ? "1" : "0") + "0" + String.format( "%04d", keyLength ) + (strongPrimes ? "1" : "0") );
      addData( exponent );
      addCertificate( padMode, kek, mode, iv, certType, hashAlgorithm, pan, expiry, serial, sad, issuerKey, lmkSet );
   }

   /**
    * Given ICC key: key source 1, then its private key under the LMK, its DER public key and that
    * key's MAC.
    */
   public Hsm9000RsaKeyAndCertCmdMsg( String firmware, RsaKeyType rsaKeyType, KeyPair iccKey, PadMode padMode, ProtectedKey kek, CipherMode mode, byte[] iv, EmvCertificateType certType, CardScheme cardScheme, HashAlgorithm hashAlgorithm, SignatureAlgorithm signatureAlgorithm, String pan, byte[] expiry, byte[] serial, byte[] sad, ProtectedKey issuerKey, int lmkSet ) throws SecureCryptoException
   {
      super( "QK", Hsm9000RsaKeyAndCertRspMsg.class );
      addData( firmware.getBytes( StandardCharsets.US_ASCII ) );
      add( (RsaKeyType.CRT.equals( rsaKeyType ) ? "1" : "0") + "1" );
      addData( iccKey.getPrivateKey().getKeyValue() );
      addData( iccKey.getPublicKey().getDEREncodedKey() );
      // The MAC goes as raw bytes, not as a binary field.
      add( iccKey.getPublicKey().getMAC() );
      addCertificate( padMode, kek, mode, iv, certType, hashAlgorithm, pan, expiry, serial, sad, issuerKey, lmkSet );
   }

   private void addCertificate( PadMode padMode, ProtectedKey kek, CipherMode mode, byte[] iv, EmvCertificateType certType, HashAlgorithm hashAlgorithm,
      String pan, byte[] expiry, byte[] serial, byte[] sad, ProtectedKey issuerKey, int lmkSet ) throws SecureCryptoException
   {
      // The KEK key type code, taken from the KEK's SM extension, must come before the KEK.
      add( new PS9000DesKeySmExtension( kek.getSMExtension() ).getRkuStr() );
      add( new ThalesKey( kek.getKeyValue(), kek.getSMExtension() ).getKey() );
      // Every pad mode but L0_00 sends 0.
      add( PadMode.L0_00.equals( padMode ) ? "1" : "0" );
      // CBC puts the IV as hex right after the flag: an 8-byte IV gives "1" and 16 hex digits;
      // every other mode sends "0" alone.
      add( CipherMode.CBC.equals( mode ) ? "1" + ByteArrayUtilities.stringify_nospaces( iv ) : "0" );
      add( EmvCertificateType.ICC_PIN_ENCIPHERMENT.equals( certType ) ? "1" : "0" );
      // A 16-digit PAN gets four F: "4123456789012345FFFF"; a longer one is cut to 20 digits.
      add( (pan + "FFFFFFFFFFFFFFFFFFFF").substring( 0, 20 ) );
      // Expiry and serial number form one hex field with no separator.
      add( ByteArrayUtilities.stringify_nospaces( expiry ) + ByteArrayUtilities.stringify_nospaces( serial ) );
      add( Hsm9000GenerateSdaCmdMsg.hashId( hashAlgorithm ) );
      addData( sad );
      addData( issuerKey.getKeyValue() );
      addLmk( lmkSet );
   }
}
