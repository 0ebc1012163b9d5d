package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.common.utilities.ByteArrayUtilities;
import com.platform7.hsm.HsmCommandMessage;
import com.platform7.securecrypto.CardScheme;
import com.platform7.securecrypto.HashAlgorithm;
import com.platform7.securecrypto.SignatureAlgorithm;

/**
 * QI: a new issuer RSA key pair and its self-signed certificate request. Fields: 4-digit modulus
 * bits, strong primes (1 or 0), exponent, card scheme (V or M), BIN padded with F to 8 digits,
 * expiry date in hex, service identifier or certificate serial number, tracking number or issuer
 * public key index, hash algorithm.
 */
public class Hsm9000GenerateIssuerCertCmdMsg extends HsmCommandMessage
{
   public Hsm9000GenerateIssuerCertCmdMsg( CardScheme cardScheme, int modulusLength, byte[] exponent, boolean strongPrimes, SignatureAlgorithm signatureAlgorithm, HashAlgorithm hashAlgorithm, String bin, byte[] expiry, byte[] serviceIdOrSerial, byte[] trackingOrIndex, int lmkSet )
   {
      super( "QI", Hsm9000GenerateIssuerCertRspMsg.class );
      // Bit count and strong-primes flag go as one field: 1024 bits with strong primes gives
      // "10241".
      add( String.format( "%04d", modulusLength ) + (strongPrimes ? "1" : "0") );
      addData( exponent );
      // Only the first letter of the scheme name is sent.
      add( cardScheme.name().substring( 0, 1 ) );
      // A 6-digit BIN "412345" becomes "412345FF", and a longer one is cut to 8; the expiry
      // follows as hex with no separator.
      add( (bin + "FFFFFFFF").substring( 0, 8 ) + ByteArrayUtilities.stringify_nospaces( expiry ) );
      addData( serviceIdOrSerial );
      addData( trackingOrIndex );
      add( Hsm9000GenerateSdaCmdMsg.hashId( hashAlgorithm ) );
      addLmk( lmkSet );
   }
}
