/*
 * Adapts the generic secure-crypto operations to a hardware security module. Each method builds a
 * command message, sends it with the inherited transferAgent and reads back the response type it
 * expects; keys that come back are wrapped as PS9000ProtectedKey or PS9000AuthenticKey and tagged
 * with the LMK check value. Most commands carry the LMK set read from the connection parameters at
 * construction. One diagnostic command in getLMKCheckValue fetches the LMK check value and
 * firmware number together and caches them for key creation, migration, getMkIdentifier and the
 * DDA commands. Communication failures become a SecureCryptoException with an extra true argument,
 * other failures a plain one, and operations not offered here throw before any HSM traffic.
 */
package net.cytelin.securecrypto;

import com.platform7.common.utilities.ByteArrayUtilities;
import com.platform7.hsm.HsmCommandMessage;
import com.platform7.hsm.HsmDesMigrateOldToNewLmkCmdMsg;
import com.platform7.hsm.HsmDesMigrateOldToNewLmkRspMsg;
import com.platform7.hsm.HsmDiagnosticCommand;
import com.platform7.hsm.HsmDiagnosticResponse;
import com.platform7.hsm.HsmException;
import com.platform7.hsm.HsmGenerateCVVCommand;
import com.platform7.hsm.HsmGenerateCVVResponse;
import com.platform7.hsm.HsmGenerateRSAKeySet;
import com.platform7.hsm.HsmGenerateRSAKeySetResponse;
import com.platform7.hsm.HsmHashDataBlock;
import com.platform7.hsm.HsmHashDataBlockResponse;
import com.platform7.hsm.HsmResponseMessage;
import com.platform7.hsm.HsmTranslatePrivateKeyCommand;
import com.platform7.hsm.HsmTranslatePrivateKeyResponse;
import com.platform7.hsm.HsmTranslatePublicKeyCommand;
import com.platform7.hsm.HsmTranslatePublicKeyResponse;
import com.platform7.hsm.HsmUtilities;
import com.platform7.securecrypto.Algorithm;
import com.platform7.securecrypto.AuthenticKey;
import com.platform7.securecrypto.Capability;
import com.platform7.securecrypto.CardScheme;
import com.platform7.securecrypto.CipherMode;
import com.platform7.securecrypto.Component;
import com.platform7.securecrypto.CryptoModuleMkIdentifier;
import com.platform7.securecrypto.CvvType;
import com.platform7.securecrypto.DerivationOption;
import com.platform7.securecrypto.DerivedGPKeys;
import com.platform7.securecrypto.EmvCertificateType;
import com.platform7.securecrypto.EmvDdaData;
import com.platform7.securecrypto.EncDec;
import com.platform7.securecrypto.FragmentSetArray;
import com.platform7.securecrypto.Function;
import com.platform7.securecrypto.GenerateCvvData;
import com.platform7.securecrypto.HashAlgorithm;
import com.platform7.securecrypto.HashParams;
import com.platform7.securecrypto.HsmConnectionParams;
import com.platform7.securecrypto.IssuerCertRequest;
import com.platform7.securecrypto.Key;
import com.platform7.securecrypto.KeyAndCheckValue;
import com.platform7.securecrypto.KeyKcv;
import com.platform7.securecrypto.KeyPair;
import com.platform7.securecrypto.KeyType;
import com.platform7.securecrypto.KeyUsage;
import com.platform7.securecrypto.MacParams;
import com.platform7.securecrypto.MultosVerifyAlgorithm;
import com.platform7.securecrypto.OutputEncMode;
import com.platform7.securecrypto.PINBlockFormat;
import com.platform7.securecrypto.PKIKeyType;
import com.platform7.securecrypto.PadMode;
import com.platform7.securecrypto.PrimeStrength;
import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.RefinedKeyUsage;
import com.platform7.securecrypto.RsaKeyGenOptions;
import com.platform7.securecrypto.RsaKeyType;
import com.platform7.securecrypto.SecureCryptoException;
import com.platform7.securecrypto.SecureModuleStatus;
import com.platform7.securecrypto.SignatureAlgorithm;
import com.platform7.securecrypto.ThalesKey;
import com.platform7.securecrypto.ThalesNativePublicKey;

import java.io.IOException;

import net.cytelin.securecrypto.ps9000.messages.Hsm9000AuthenticationCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000AuthenticationRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000DecryptDataBlockCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000DeriveCardUniqueKeysCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000DeriveCardUniqueKeysRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000EncryptDataBlockCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000ExportKeyCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000ExportUnderKekCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000ExportUnderKekRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000FormKeyCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000FormKeyRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000GenerateIssuerCertCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000GenerateIssuerCertRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000GenerateKeyCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000GenerateLmkKcvCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000GenerateSdaCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000GenericKeyRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000ImportKeyCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000MsgEncryptionRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000RsaKeyAndCertCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000RsaKeyAndCertRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000SimpleRspMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000TransformDataBlockCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000TranslateMultosCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000TranslatePinZpkZpkCmdMsg;
import net.cytelin.securecrypto.ps9000.messages.Hsm9000TranslatePinZpkZpkRspMsg;

import org.apache.log4j.Logger;

/**
 * Uses three members inherited from ThalesSecureCrypto throughout: transferAgent for every
 * request, the lmkCheckValue cache, and checkResponseClass.
 */
public class PS9000SecureCrypto extends ThalesSecureCrypto
{
   private static final Logger log = Logger.getLogger( PS9000SecureCrypto.class  );

   /*
    * Constants
    */
   private static final CryptoModuleMkIdentifier.EncodingType HSM_MK_ID_ENCODING_TYPE = CryptoModuleMkIdentifier.EncodingType.HEX;
   /**
    * KEY_MK_ID_SIGNIFICANT_CHARS and the two encoding types are read only by getMkIdentifier,
    * which hands them, with the LMK check value bytes, to CryptoModuleMkIdentifier.
    */
   private static final int KEY_MK_ID_SIGNIFICANT_CHARS = 3;
   private static final CryptoModuleMkIdentifier.EncodingType KEY_MK_ID_ENCODING_TYPE = CryptoModuleMkIdentifier.EncodingType.BINARY;

   /**
    * Set once in the constructor and passed to the command constructors below (all but the CVV
    * one), so one instance always addresses a single LMK set.
    */
   private final int lmkSet;
   /**
    * Built lazily by getMkIdentifier on first use and then reused; it is derived from the cached
    * LMK check value, so both come from the same diagnostic reply.
    */
   private CryptoModuleMkIdentifier mkIdentifier;
   /**
    * Filled in together with the LMK check value by the diagnostic command in getLMKCheckValue;
    * until that runs it keeps its initial value, and that is what generateEmvDdaData would pass to
    * the HSM.
    */
   private String firmwareNumber = "";

   /**
    * Constructor - connects to the PS9000 HSM and takes the LMK set from the connection parameters.
    * @param connectionParams
    * @param logConnectFails
    * @throws SecureCryptoException
    */
   public PS9000SecureCrypto( HsmConnectionParams connectionParams, Boolean logConnectFails ) throws SecureCryptoException
   {
      super( connectionParams, logConnectFails );
      // Assigned only after super() returns, so code run by the superclass constructor cannot see
      // this instance's LMK set through lmkSet.
      lmkSet = connectionParams.getLmkSet();
   }


   public String getSmType()
   {
      return PS9000_SM_TYPE;
   }


   /**
    * Answers false whatever the fragment sets hold; encipherment built from fragments is not
    * offered by this module.
    */
   public boolean isThisHsmCanBuildEncipher( FragmentSetArray fragSetArray ) throws SecureCryptoException
   {
      return false;
   }


   /**
    * Asks the HSM for the check value of a key held under this instance's LMK set. Only keys whose
    * SM type is the PS9000 one are accepted, and that test runs before any message is sent.
    */
   protected byte[] doCalculateKeyCheckValue( ProtectedKey pKey ) throws SecureCryptoException
   {
      if( !pKey.getSMType().equals( PS9000_SM_TYPE ) )
      {
         throw new SecureCryptoException( "pKey is not a PS9000Key, but of type=" + pKey.getSMType() ) ;
      }
      Hsm9000GenerateLmkKcvCmdMsg calcCVCmd = new Hsm9000GenerateLmkKcvCmdMsg( pKey, lmkSet );
      try
      {
         HsmResponseMessage hResp = transferAgent.hsmRequest( calcCVCmd );
         // The reply is cast to the simple response type, so any other reply type becomes a
         // ClassCastException wrapped by the generic catch below; the check value is taken from
         // its hex data converted to binary.
         return ((Hsm9000SimpleRspMsg) hResp).getHexDataAsBinary(6);
      }
      catch( IOException x )
      {
         log.warn( "Cannot calculate key check value due to communication error with HSM", x );
         // The trailing true appears only on this communication-error path, here and in the
         // methods below, marking the exception differently from the generic failure branch.
         throw new SecureCryptoException( "Cannot calculate key check value due to communication error with HSM", x, true );
      }
      catch( Throwable x )
      {
         log.warn( "Cannot calculate key check value", x );
         throw new SecureCryptoException( "Cannot calculate key check value", x );
      }
   }


   /**
    * encDec picks the encrypt or the decrypt command. Both take the same image, key, mode and IV
    * and return the same reply type, so one response path serves either direction.
    */
   protected byte[] doCipherImage( byte[] image, EncDec encDec, ProtectedKey key, CipherMode mode, byte[] iv ) throws SecureCryptoException
   {
      HsmCommandMessage cmd;
      if( EncDec.encrypt.equals( encDec ) )
      {
         cmd = new Hsm9000EncryptDataBlockCmdMsg( image, key, mode, iv, lmkSet );
      }
      else if( EncDec.decrypt.equals( encDec ) )
      {
         cmd = new Hsm9000DecryptDataBlockCmdMsg( image, key, mode, iv, lmkSet );
      }
      else
      {
         // Any encDec other than encrypt or decrypt, null included, is rejected here before
         // anything is sent.
         throw new SecureCryptoException( "Unsupported EncDec=" + encDec ) ;
      }
      try
      {
         HsmResponseMessage hResp = transferAgent.hsmRequest( cmd );
         return ((Hsm9000MsgEncryptionRspMsg) hResp).getEncryptedImage();
      }
      catch( IOException x )
      {
         log.warn( "Cannot encipher image due to communication error with HSM", x );
         throw new SecureCryptoException( "Cannot encipher image due to communication error with HSM", x, true );
      }
      catch( Throwable x )
      {
         log.warn( "Cannot encipher image", x );
         throw new SecureCryptoException( "Cannot encipher image", x );
      }
   }


   /**
    * The overload taking a plain Key, without mode or IV, always throws.
    */
   protected byte[] doCipherImage( byte[] image, EncDec encDec, Key key ) throws SecureCryptoException
   {
      throw new SecureCryptoException( "doCipherImage(byte[] image, EncDec encDec, Key key) Not implemented for payShield 9000 HSM" ) ;
   }


   /**
    * Generates a ZEK. The keySize parameter is not used; the size follows the algorithm of the key usage.
    * @param keyUsage
    * @param keySize
    * @return
    * @throws com.platform7.securecrypto.SecureCryptoException
    */
   protected ProtectedKey doGenerateKey( KeyUsage[] keyUsage, int keySize ) throws SecureCryptoException {
      // Forwards with ZEK as the refined usage and null SM type and master-key identifier, so the
      // key length comes from the algorithm of keyUsage[0].
      return doGenerateKey(keyUsage, RefinedKeyUsage.ZEK, null, null);
   }
   /**
    * Generate DES keys under the HSM's own LMK.
    * The mkIdentifier parameter is ignored.
    *
    * @param keyUsageArray The Cryptosystem keyUsage array
    * @param rku The refined key usage, which must be one of the PS9000 ones
    * @param mkIdentifier Unused for PS9000
    * @return The generated key.
    * @throws SecureCryptoException
    */
   public ProtectedKey doGenerateKey( KeyUsage[] keyUsageArray, RefinedKeyUsage rku, String smType, byte[] mkIdentifier ) throws SecureCryptoException
   {
      // Only the first entry of the usage array sets the length: single DES gives 64 bits, double
      // 128 and triple 192. A double-length algorithm, for example, sends 128 to the generate
      // command. Any other algorithm fails before the HSM is contacted.
      Algorithm alg = keyUsageArray[0].getAlgorithm();
      int keySize;
      if( alg.isSingleDES() )
      {
         keySize = 64;
      }
      else if( alg.isDoubleDES() )
      {
         keySize = 128;
      }
      else if( alg.isTripleDES() )
      {
         keySize = 192;
      }
      else
      {
         throw new SecureCryptoException( "Unsupported algorithm alg=" + alg ) ;
      }
      // The generate command gets only the refined usage, the bit length and the LMK set; this
      // method's smType and mkIdentifier are not passed on.
      Hsm9000GenerateKeyCmdMsg cmd = new Hsm9000GenerateKeyCmdMsg( rku, keySize, null, null, lmkSet );
      try
      {
         Hsm9000GenericKeyRspMsg hResp = (Hsm9000GenericKeyRspMsg) transferAgent.hsmRequest( cmd );
         ThalesKey keyUnderLmk = hResp.getKeyUnderLmk();
         // The LMK check value is fetched after the key exists, inside the try, so a failure to
         // read it is logged and reported as a key-generation failure even though the HSM already
         // produced the key.
         return new PS9000ProtectedKey( keyUnderLmk, rku, getLMKCheckValue() );
      }
      catch( IOException x )
      {
         log.warn( "Cannot generate key due to communication error with HSM", x );
         throw new SecureCryptoException( "Cannot generate key due to communication error with HSM", x, true );
      }
      catch( SecureCryptoException x )
      {
         // A SecureCryptoException, for example one from getLMKCheckValue, is logged and rethrown
         // as it is, so it is not wrapped twice by the Throwable branch.
         log.warn( "Cannot generate key", x );
         throw x;
      }
      catch( Throwable x )
      {
         log.warn( "Cannot generate key", x );
         throw new SecureCryptoException( "Cannot generate key", x );
      }
   }


   /**
    * The options are validated first and pkiKeyType is then required, so a bad option set never
    * reaches the device.
    */
   public KeyPair generateKey( RsaKeyGenOptions keyGenOptions ) throws SecureCryptoException
   {
      keyGenOptions.validate();
      PKIKeyType pkiKeyType = keyGenOptions.getPkiKeyType();
      int keySize = keyGenOptions.getKeySize();
      byte[] publicExponent = keyGenOptions.getPublicExponent();
      KeyUsage keyUsage = keyGenOptions.getKeyUsage();
      if( pkiKeyType == null )
      {
         throw new SecureCryptoException( "PkiKeyType is required for HSM9000 when generating an RSA key pair, but pkiKeyType is null." ) ;
      }
      try
      {
         HsmGenerateRSAKeySet cmd = new HsmGenerateRSAKeySet( pkiKeyType, keySize, publicExponent, lmkSet );
         HsmGenerateRSAKeySetResponse hResp = (HsmGenerateRSAKeySetResponse) transferAgent.hsmRequest( cmd );
         byte[] derPublicKey = hResp.getPublicKey();
         // The checker wraps the DER public key from the reply and asks the HSM, through
         // calculateMac, for a MAC over it. The public half is then stored as those DER bytes plus
         // that MAC.
         ThalesNativePublicKeyChecker thalesPublicKey = new ThalesNativePublicKeyChecker( derPublicKey, false );
         byte[] mac = thalesPublicKey.calculateMac( transferAgent );
         String lmkCheckValue = getLMKCheckValue();
         AuthenticKey authKey = new PS9000AuthenticKey( keySize, keyUsage, lmkCheckValue, thalesPublicKey.getDerPublicKeyBytes(), mac );
         // Both halves carry the same key size, usage and LMK check value; the private half holds
         // the secret-key bytes exactly as the reply gave them.
         ProtectedKey protKey = new PS9000ProtectedKey( keySize, keyUsage, lmkCheckValue, hResp.getEncryptedSecretKey() );
         return new KeyPair( protKey, authKey );
      }
      catch( IOException x )
      {
         log.warn( "Cannot generate RSA public and private key due to communication error with HSM", x );
         throw new SecureCryptoException( "Cannot generate RSA public and private key due to communication error with HSM", x, true );
      }
      catch( SecureCryptoException x )
      {
         log.warn( "Cannot generate RSA public and private key", x );
         throw x;
      }
      catch( Throwable x )
      {
         log.warn( "Cannot generate RSA public and private key", x );
         throw new SecureCryptoException( "Cannot generate RSA public and private key", x );
      }
   }


   /**
    * Builds random bytes from the values of freshly generated MK_SMI keys, not from a dedicated
    * random command; each pass generates one key and copies up to bytesLeft of its value bytes. A
    * size of 0 returns an empty array with no HSM call. For size 20, the first pass has 20 bytes
    * left and asks for a 192-bit key; if fewer than 20 bytes come back, a later pass with 16 or
    * fewer left asks for a 128-bit key.
    */
   public byte[] generateRandom( int size ) throws SecureCryptoException
   {
      // Reject negative sizes
      if( size < 0 )
      {
         throw new SecureCryptoException( "Incorrect length specified for generateRandom: " + size );
      }
      byte[] retVal = new byte[size];
      RefinedKeyUsage rku = RefinedKeyUsage.MK_SMI;
      // Both usage arrays are built once, before the loop; each pass only chooses between them.
      KeyUsage[] ku16 = rku.getKeyUsageArray( 128 );
      KeyUsage[] ku24 = rku.getKeyUsageArray( 192 );
      for( int pos = 0, bytesToCopy; pos < retVal.length; pos += bytesToCopy )
      {
         int bytesLeft = size - pos;
         KeyUsage[] keyUsage = bytesLeft <= 16 ? ku16 : ku24;
         // Calls this class's generateKey override, so every pass is a full generate-key round
         // trip to the HSM and also reads the LMK check value.
         ProtectedKey dummyKey = generateKey( keyUsage, rku, PS9000_SM_TYPE, null );
         byte[] randomBytes = dummyKey.getKeyValue();
         bytesToCopy = Math.min( bytesLeft, randomBytes.length );
         System.arraycopy( randomBytes, 0, retVal, pos, bytesToCopy );
      }
      return retVal;
   }


   /**
    * Synchronized so that only one caller sends the diagnostic command; later calls return the
    * cached value without contacting the HSM. The connection must be open for that first call, or
    * it fails at once. The same diagnostic reply also supplies firmwareNumber.
    */
   public synchronized String getLMKCheckValue() throws SecureCryptoException
   {
      try
      {
         if( null == lmkCheckValue )
         {
            if( !transferAgent.isOpen() )
            {
               throw new SecureCryptoException( "IP connection to PS9000 HSM is not open so cannot get LMK Check Value" ) ;
            }
            HsmDiagnosticCommand diagnosticCmd = new HsmDiagnosticCommand( lmkSet );
            HsmResponseMessage hResp = transferAgent.hsmRequest( diagnosticCmd );
            lmkCheckValue = ((HsmDiagnosticResponse) hResp).getlmkCheck();
            // Keeps at most the first six characters, so a 16-character check value is cut to 6.
            // The cache, the master-key tag on new keys and getMkIdentifier all use this shortened
            // form.
            if( lmkCheckValue.length() > 6 )
            {
               lmkCheckValue = lmkCheckValue.substring( 0, 6 );
            }
            firmwareNumber = ((HsmDiagnosticResponse) hResp).getFirmwareNumber();
            log.info( "Firmware number of HSM: " + firmwareNumber );
         }
         return lmkCheckValue;
      }
      catch( IOException x )
      {
         log.warn( "Cannot get LMK check value due to communication error with HSM", x );
         throw new SecureCryptoException( "Cannot get PS9000 status due to communication error with HSM", x, true );
      }
      catch( SecureCryptoException x )
      {
         log.warn( "Cannot get LMK check value", x );
         throw x;
      }
      catch( Throwable x )
      {
         log.warn( "Cannot get LMK check value", x );
         throw new SecureCryptoException( "Cannot get LMK check value", x );
      }
   }


   /**
    * Fragment sets are rejected outright. Only IOException and HsmException are caught below, so
    * SecureCryptoException from mac or from the algorithm check reaches the caller unwrapped.
    */
   protected byte[] doBuildHash( byte[] image, FragmentSetArray fragSetArray, HashParams hashParams ) throws SecureCryptoException
   {
      if( fragSetArray != null )
      {
         throw new SecureCryptoException( "FragmentSetArrays are not supported with PS9000" ) ;
      }
      HashAlgorithm hAlg = hashParams.getHashAlgorithm();
      try
      {
         byte[] hash;
         if( HashAlgorithm.CBC_P0K1M8.equals( hAlg ) ||
               HashAlgorithm.CBC_P0K2M8.equals( hAlg ) )
         {
            // P0K1M8 maps to a wholesale MAC and P0K2M8 to a retail MAC, both computed by this
            // class's mac method with the key from hashParams.
            MacParams.MacType macType = HashAlgorithm.CBC_P0K1M8.equals( hAlg ) ? MacParams.MacType.WHOLESALE_MAC : MacParams.MacType.RETAIL_MAC;
            MacParams macParams = new MacParams( hashParams.getKey(), macType );
            hash = mac( image, macParams );
         }
         else
         {
            // SHA1, MD5 and ISO10118_2 are sent to the HSM hash command as identifiers 1, 2 and 3;
            // any other algorithm fails before any traffic.
            int hashIdentifier;
            if( HashAlgorithm.SHA1 == hAlg )
            {
               hashIdentifier = 1;
            }
            else if( HashAlgorithm.MD5 == hAlg )
            {
               hashIdentifier = 2;
            }
            else if( HashAlgorithm.ISO10118_2 == hAlg )
            {
               hashIdentifier = 3;
            }
            else
            {
               throw new SecureCryptoException( "Unsupported hash algorithm " + hAlg.toString() ) ;
            }
            HsmCommandMessage calcHash = new HsmHashDataBlock( hashIdentifier, image, lmkSet );
            HsmResponseMessage hResp = transferAgent.hsmRequest( calcHash );
            hash = ((HsmHashDataBlockResponse) hResp).getHashValue();
         }
         return hash;
      }
      catch( IOException x )
      {
         log.warn( "Cannot build hash due to communication error with HSM", x );
         throw new SecureCryptoException( "Cannot build hash due to communication error with HSM", x, true );
      }
      catch( HsmException x )
      {
         log.warn( "Cannot build hash", x );
         throw new SecureCryptoException( "Cannot build hash", x );
      }
   }


   /**
    * Adds this instance's LMK set and forwards to the inherited six-argument signMessage.
    */
   public byte[] signMessage( byte[] message, HashParams hashParams, PadMode padMode, ProtectedKey signatureKey ) throws SecureCryptoException
   {
      // 0x04 is the hash identifier sent when no hash is applied.
      return signMessage( message, hashParams, padMode, signatureKey, 0x04, lmkSet );
   }


   /**
    * Synchronized like getLMKCheckValue, so a status read and the first diagnostic call do not
    * interleave. If the check value then fails to load, the status already fetched is dropped and
    * that exception propagates.
    */
   public synchronized SecureModuleStatus getStatus() throws SecureCryptoException
   {
      SecureModuleStatus status = doGetStatus();
      getLMKCheckValue(); // To load the firmware number
      return status;
   }


   protected byte[] doCreateRealMultosKTU( byte[] image, FragmentSetArray fragSetArray, AuthenticKey tkck_pk, byte[] cardCertificate,
      MultosVerifyAlgorithm multosVerifyAlgorithm, AuthenticKey hashModulus ) throws SecureCryptoException
   {
      throw new SecureCryptoException( "doCreateRealMultosKTU is not implemented for payShield 9000 HSM" ) ;
   }


   /**
    * Returns false whatever the fragment set, consistent with buildSecureImage below, which always
    * throws.
    */
   @Override public boolean isThisHsmCanBuildSecureImage( FragmentSetArray fragSetArray ) throws SecureCryptoException
   {
      return false;
   }


   @Override
   public byte[] buildSecureImage( byte[] image, ProtectedKey key, CipherMode mode, byte[] iv, FragmentSetArray fragSet ) throws SecureCryptoException
   {
      throw new SecureCryptoException( "buildSecureImage is not implemented for payShield 9000 HSM" ) ;
   }

   @Override
   protected ProtectedKey doGenerateDerivedKey(byte[] image, ProtectedKey masterKey, CipherMode mode, byte[] iv) throws SecureCryptoException {
      throw new SecureCryptoException("doGenerateDerivedKey is not implemented for payShield 9000 HSM");
   }
   /**
    * Imports under ZEK, the same default usage that doGenerateKey(KeyUsage[], int) applies.
    */
   protected ProtectedKey doImportEncipheredKey( byte[] data, ProtectedKey masterKey ) throws SecureCryptoException
   {
      return importEncipheredKey( data, masterKey, RefinedKeyUsage.ZEK );
   }


   /**
    * The master key is rebuilt as a ThalesKey from its stored value and SM extension, and only its
    * key text is sent. The refined usage's 9000 code is sent with keyData, and the returned key
    * under the LMK is tagged with that usage and the current LMK check value.
    */
   public ProtectedKey importEncipheredKey( byte[] keyData, ProtectedKey masterKey, RefinedKeyUsage rku ) throws SecureCryptoException
   {
      try
      {
         ThalesKey thalesMasterKey = new ThalesKey( masterKey.getKeyValue(), masterKey.getSMExtension() );
         Hsm9000ImportKeyCmdMsg importKeyCmd = new Hsm9000ImportKeyCmdMsg( rku.getSmExt9000(), keyData, thalesMasterKey.getKey().getBytes(), lmkSet );
         HsmResponseMessage hResp = transferAgent.hsmRequest( importKeyCmd );
         ThalesKey keyUnderLmk = ((Hsm9000GenericKeyRspMsg) hResp).getKeyUnderLmk();
         return new PS9000ProtectedKey( keyUnderLmk, rku, getLMKCheckValue() );
      }
      catch( IOException x )
      {
         log.warn( "Cannot import enciphered key due to communication error with HSM", x );
         throw new SecureCryptoException( "Cannot import enciphered key due to communication error with HSM", x, true );
      }
      catch( SecureCryptoException x )
      {
         log.warn( "Cannot import enciphered key", x );
         throw x;
      }
      catch( Throwable x )
      {
         log.warn( "Cannot import enciphered key", x );
         throw new SecureCryptoException( "Cannot import enciphered key", x );
      }
   }


   protected byte[] doExportEncipheredKey( ProtectedKey keyEncipheringKey, ProtectedKey keyForEncipherment ) throws SecureCryptoException
   {
      // The key enciphering key must be a ZMK
      validateKeyType( keyEncipheringKey, RefinedKeyUsage.ZMK );

      ThalesKey thalesKeyEncipheringKey = new ThalesKey( keyEncipheringKey.getKeyValue(), keyEncipheringKey.getSMExtension() );
      ThalesKey thalesKeyForEncipherment = new ThalesKey( keyForEncipherment.getKeyValue(), keyForEncipherment.getSMExtension() );
      // The type string sent with the export comes from the exported key's own SM extension, so
      // the HSM gets the key's recorded refined usage rather than one chosen by the caller.
      PS9000DesKeySmExtension thalesKeyForEnciphermentSmExt = new PS9000DesKeySmExtension( keyForEncipherment.getSMExtension() );
      try
      {
         Hsm9000ExportKeyCmdMsg exportCmd = new Hsm9000ExportKeyCmdMsg(
               thalesKeyForEnciphermentSmExt.getRkuStr(), thalesKeyForEncipherment, thalesKeyEncipheringKey, lmkSet );
         HsmResponseMessage hResp = transferAgent.hsmRequest( exportCmd );
         ThalesKey keyUnderZmk = ((Hsm9000GenericKeyRspMsg) hResp).getKeyUnderZmk();
         return keyUnderZmk.getKey().getBytes();
      }
      catch( IOException x )
      {
         log.warn( "Cannot export enciphered key due to communication error with HSM", x );
         throw new SecureCryptoException( "Cannot export enciphered key due to communication error with HSM", x, true );
      }
      catch( SecureCryptoException x )
      {
         log.warn( "Cannot export enciphered key", x );
         throw x;
      }
      catch( Throwable x )
      {
         log.warn( "Cannot export enciphered key", x );
         throw new SecureCryptoException( "Cannot export enciphered key", x );
      }
   }


   protected byte[] doTranslateMultosKtu( byte[] pseudoKTU, ProtectedKey pseudoKTUEncipheringKey, AuthenticKey tkck_pk, byte[] cardKeyCertificate,
      MultosVerifyAlgorithm multosVerifyAlgorithm, AuthenticKey hashModulus ) throws SecureCryptoException
   {
      // MULTOS3_4 selects version flag 0x30; every other value, null included, selects 0x31.
      byte versionFlag;
      if( MultosVerifyAlgorithm.MULTOS3_4.equals( multosVerifyAlgorithm ) )
      {
         versionFlag = 0x30;
      }
      else
      {
         versionFlag = 0x31;
      }
      ThalesKey thalesKek = new ThalesKey( pseudoKTUEncipheringKey.getKeyValue(), pseudoKTUEncipheringKey.getSMExtension() );
      // tkck_pk must be a PS9000AuthenticKey, because its MAC and DER key are sent with the
      // command. The casts run before the try, so another key type surfaces as a
      // ClassCastException rather than a SecureCryptoException.
      HsmCommandMessage cmdMsg = new Hsm9000TranslateMultosCmdMsg(
            thalesKek.getKey().getBytes(),
            versionFlag, pseudoKTU, cardKeyCertificate,
            ((PS9000AuthenticKey) tkck_pk).getMAC(), ((PS9000AuthenticKey) tkck_pk).getDEREncodedKey(), lmkSet );
      try
      {
         HsmResponseMessage hResp = transferAgent.hsmRequest( cmdMsg );
         return ((Hsm9000MsgEncryptionRspMsg) hResp).getEncryptedImage();
      }
      catch( IOException x )
      {
         log.warn( "Cannot translate Multos KTU due to communication error with HSM", x );
         throw new SecureCryptoException( "translate Multos KTU due to communication error with HSM", x, true );
      }
      catch( Throwable x )
      {
         log.warn( "Cannot translate Multos KTU", x );
         throw new SecureCryptoException( "translate Multos KTU", x );
      }
   }


   /**
    * Builds the key object from the supplied bytes without contacting the HSM unless mkId is null;
    * in that case the current LMK check value is fetched and used as the master-key tag. An engine
    * version of -1 becomes PS9000ProtectedKey.DEFAULT_CRYPTO_ENGINE, and a null component becomes
    * Complete.
    */
   public Key importNativeKey( String smType, byte[] nativeKey, RefinedKeyUsage keyType, KeyUsage[] keyUsage, String mkId, Component comp, int cryptoEngineVersion  )
   throws SecureCryptoException
   {
      if( !PS9000_SM_TYPE.equals( smType ) )
      {
         throw new SecureCryptoException( "Only smType=PS9000 is supported; not smType=" + smType ) ;
      }
      if( cryptoEngineVersion == -1 )
      {
         cryptoEngineVersion = PS9000ProtectedKey.DEFAULT_CRYPTO_ENGINE;
      }
      if( comp == null )
      {
         comp = Component.Complete;
      }
      if( mkId == null )
      {
         mkId = getLMKCheckValue();
      }
      return new PS9000ProtectedKey( keyType, mkId, nativeKey, comp, cryptoEngineVersion );
   }


   /**
    * Applies the same defaults as the overload above, but keyUsage must hold exactly one entry,
    * which becomes the key's usage. A null mkId may reach the HSM before the key type is looked
    * at.
    */
   public Key importNativeKey( KeyType privOrAuth, String smType, int keySize, byte[] nativeKey, RefinedKeyUsage keyType, KeyUsage[] keyUsage,
      String mkId, Component comp, int cryptoEngineVersion  )
   throws SecureCryptoException
   {
      if( !PS9000_SM_TYPE.equals( smType ) )
      {
         throw new SecureCryptoException( "Only smType=PS9000 is supported; not smType=" + smType ) ;
      }
      if( keyUsage == null )
      {
         throw new SecureCryptoException( "KeyUsage is null" ) ;
      }
      if( keyUsage.length != 1 )
      {
         throw new SecureCryptoException( "KeyUsage should have length 1, but it has length " + keyUsage.length ) ;
      }
      if( cryptoEngineVersion == -1 )
      {
         cryptoEngineVersion = PS9000ProtectedKey.DEFAULT_CRYPTO_ENGINE;
      }
      if( comp == null )
      {
         comp = Component.Complete;
      }
      if( mkId == null )
      {
         mkId = getLMKCheckValue();
      }
      KeyUsage ku = keyUsage[0];

      // For an authentic key, the MAC carried in the native key is checked through the HSM. On a
      // mismatch the HSM is asked once more for the expected MAC, so the error shows both values.
      // Any other key type is stored as a protected key without a check.
      if( KeyType.AUTHENTIC.equals( privOrAuth ) )
      {
         ThalesNativePublicKeyChecker nativePublicKey = new ThalesNativePublicKeyChecker( nativeKey );
         boolean macOk = nativePublicKey.checkMac( transferAgent );
         if( !macOk )
         {
            byte[] expectedMac = nativePublicKey.calculateMac( transferAgent );
            throw new SecureCryptoException( "Public Key MAC is incorrect.",
               "MAC supplied in input=" + HsmUtilities.stringify_nospaces( nativePublicKey.getMac() ) +
               ", Calculated MAC=" + HsmUtilities.stringify_nospaces( expectedMac ) );
         }
         return new PS9000AuthenticKey( keySize, ku, mkId, nativeKey, comp, cryptoEngineVersion );
      }
      else
      {
         return new PS9000ProtectedKey( keySize, ku, mkId, nativeKey, comp, cryptoEngineVersion );
      }
   }


   /**
    * Returns true for any key, null included.
    */
   public boolean isThisHsmCanReEncipherData( ProtectedKey keyFrom )
   {
      return true;
   }


   /**
    * The decrypt settings (keyFrom, ivFrom, modeFrom) and the encrypt settings (keyTo, ivTo,
    * modeTo) travel in a single transform command, and the reply's encrypted image is returned
    * unchanged.
    */
   public byte[] reEncipherData( ProtectedKey keyFrom, ProtectedKey keyTo, CipherMode modeFrom, CipherMode modeTo, byte[] ivFrom, byte[] ivTo,
      byte[] encipheredData ) throws SecureCryptoException
   {
      HsmCommandMessage cmdMsg = new Hsm9000TransformDataBlockCmdMsg(
         encipheredData, keyFrom, ivFrom, modeFrom, keyTo, ivTo, modeTo, lmkSet );
      try
      {
         HsmResponseMessage hResp = transferAgent.hsmRequest( cmdMsg );
         return ((Hsm9000MsgEncryptionRspMsg) hResp).getEncryptedImage();
      }
      catch( IOException x )
      {
         log.warn( "Cannot re-encipher data due to communication error with HSM", x );
         throw new SecureCryptoException( "Cannot re-encipher data due to communication error with HSM", x, true );
      }
      catch( Throwable x )
      {
         log.warn( "Cannot re-encipher data", x );
         throw new SecureCryptoException( "Cannot re-encipher data", x );
      }
   }


   /**
    * Always throws; PVV generation is not offered by this module.
    */
   public byte[] generatePVV( ProtectedKey ZPK, ProtectedKey PVK, byte[] pinBlock, PINBlockFormat pinBlockFormat, String accountNumber, int pvki )
   throws SecureCryptoException
   {
      throw new SecureCryptoException( "generatePVV is not implemented for payShield 9000 HSM" ) ;
   }


   /**
    * The CVV type, expiry date and service code are packed into GenerateCvvData first. Unlike most
    * commands here, this command takes the PAN and key but no LMK set.
    */
   public String generateCVV( CvvType cvvType, ProtectedKey cvvKey, String pan, String expiryDateMMYY, String serviceCode ) throws SecureCryptoException
   {
      GenerateCvvData cvvData = new GenerateCvvData( cvvType, expiryDateMMYY, serviceCode );
      HsmCommandMessage cmdMsg = new HsmGenerateCVVCommand( cvvData, pan, cvvKey, true );
      try
      {
         HsmResponseMessage hResp = transferAgent.hsmRequest( cmdMsg );
         return ((HsmGenerateCVVResponse) hResp).getCvv();
      }
      catch( IOException x )
      {
         log.warn( "Cannot generate CVV data due to communication error with HSM", x );
         throw new SecureCryptoException( "Cannot generate CVV due to communication error with HSM", x, true );
      }
      catch( Throwable x )
      {
         log.warn( "Cannot generate CVV data", x );
         throw new SecureCryptoException( "Cannot generate CVV", x );
      }
   }


   public byte[] translatePINFormat( ProtectedKey zpk, byte[] pinBlockFrom, PINBlockFormat formatFrom, String accountNumber,
      PINBlockFormat formatTo, OutputEncMode outputEncMode ) throws SecureCryptoException
   {
      // Only re-encryption under a ZPK is allowed; any other output mode, null included, is logged
      // and fails before HSM traffic.
      if( !OutputEncMode.ENCRYPT_UNDER_ZPK.equals( outputEncMode ) )
      {
         String errMsg = "translatePINFormat on PS9000 HSM is not supported where outputEncMode=" + outputEncMode;
         log.warn( errMsg );
         throw new SecureCryptoException( errMsg );
      }
      // Passing zpk as both source and target key means only the PIN block format changes.
      return translatePin( zpk, zpk, pinBlockFrom, formatFrom, accountNumber, formatTo );
   }


   public byte[] translatePin( ProtectedKey keyFrom, ProtectedKey keyTo, byte[] pinBlockFrom, PINBlockFormat formatFrom, String accountNumber, PINBlockFormat formatTo )
   throws SecureCryptoException
   {
      // One command moves the PIN block from keyFrom to keyTo and from formatFrom to formatTo,
      // with the account number and the LMK set sent alongside.
      Hsm9000TranslatePinZpkZpkCmdMsg hReq = new Hsm9000TranslatePinZpkZpkCmdMsg( keyFrom, keyTo, formatFrom, formatTo, accountNumber, pinBlockFrom, lmkSet );
      try
      {
         HsmResponseMessage hResp = transferAgent.hsmRequest( hReq );
         return ((Hsm9000TranslatePinZpkZpkRspMsg) hResp).getEncryptedPinBlock();
      }
      catch( IOException x )
      {
         log.warn( "Cannot translatePin due to communication error with HSM", x );
         throw new SecureCryptoException( "Cannot translatePin due to communication error with HSM", x, true );
      }
      catch( Throwable x )
      {
         log.warn( "Cannot translatePin", x );
         throw new SecureCryptoException( "Cannot translatePin", x );
      }
   }


   public KeyKcv deriveEmvCardKey( ProtectedKey masterKey, DerivationOption derivationOption, String pan, byte[] panSequenceNumber,
      ProtectedKey kek, CipherMode mode, byte[] iv )
   throws SecureCryptoException
   {
      // Both keys are tested with instanceof, so a null master key or KEK also fails at these
      // checks.
      if( ! (masterKey instanceof PS9000ProtectedKey) )
      {
         throw new SecureCryptoException( "Master Key is not a PS9000ProtectedKey" ) ;
      }
      if( ! (kek instanceof PS9000ProtectedKey) )
      {
         throw new SecureCryptoException( "KEK is not a PS9000ProtectedKey" ) ;
      }
      ThalesKey thalesMasterKey = new ThalesKey( masterKey.getKeyValue(), masterKey.getSMExtension() );
      PS9000DesKeySmExtension masterKeySmExt = new PS9000DesKeySmExtension( masterKey.getSMExtension() );
      ThalesKey thalesKek = new ThalesKey( kek.getKeyValue(), kek.getSMExtension() );
      // The PAN sequence number is optional, but when given it must be exactly one byte.
      if( (panSequenceNumber != null) && (panSequenceNumber.length != 1) )
      {
         throw new SecureCryptoException( "PAN Sequence Number should be one byte in length, but panSequenceNumber=" + HsmUtilities.stringify_nospaces( panSequenceNumber ) ) ;
      }
      String panSeqStr = (panSequenceNumber == null) ? "00" : HsmUtilities.stringify_nospaces( panSequenceNumber );
      // Derivation data is the PAN followed by the sequence number as produced by
      // stringify_nospaces, or "00" when none is given; for PAN "1234" with no sequence number it
      // is "123400". Its bytes go out in the platform default charset.
      String derivationData = pan + panSeqStr;
      String derivationOptionStr = derivationOption.toString();
      // Only the first character of the option's toString is sent to the HSM as the derivation
      // option code.
      char derivationOptionChar = derivationOptionStr.charAt( 0 );
      HsmCommandMessage cmdMsg = new Hsm9000DeriveCardUniqueKeysCmdMsg(
         masterKeySmExt.getRkuStr(), thalesMasterKey.getKey(), derivationOptionChar, derivationData.getBytes(),
         thalesKek.getKey(), lmkSet );
      Hsm9000DeriveCardUniqueKeysRspMsg result;
      try
      {
         HsmResponseMessage hResp = transferAgent.hsmRequest( cmdMsg );
         result = (Hsm9000DeriveCardUniqueKeysRspMsg) hResp;
      }
      catch( Exception x )
      {
         // Every failure, communication or otherwise, becomes one SecureCryptoException, without
         // logging and without the communication flag used elsewhere.
         throw new SecureCryptoException( "Failed to generate EMV card key", x );
      }
      // Returns the derived key under the KEK with its check value; no copy under the LMK is built
      // here.
      return new KeyKcv( result.getDkUnderKek(), result.getDkKCV() );
   }


   /**
    * Checks run before any HSM traffic. Both keys must be PS9000ProtectedKey, the derivation data
    * must be exactly 6 bytes, the master key's refined usage must be KMC and the KEK's must be
    * KEK, and each must use DES2EDE or DES3EDE according to its first usage entry.
    */
   public DerivedGPKeys deriveGlobalPlatformKeys( ProtectedKey masterKey, byte[] derivationData, ProtectedKey kek ) throws SecureCryptoException
   {
      if( ! (masterKey instanceof PS9000ProtectedKey) )
      {
         throw new SecureCryptoException( "Master Key is not a PS9000ProtectedKey" ) ;
      }
      if( ! (kek instanceof PS9000ProtectedKey) )
      {
         throw new SecureCryptoException( "KEK is not a PS9000ProtectedKey" ) ;
      }
      if( derivationData == null )
      {
         throw new SecureCryptoException( "Derivation data is null" ) ;
      }
      if( derivationData.length != 6 )
      {
         throw new SecureCryptoException( "Derivation data must be 6 bytes in length.",
            "derivationData=" + ByteArrayUtilities.stringify_nospaces( derivationData ) ) ;
      }
      
      PS9000DesKeySmExtension masterKeySmExt = new PS9000DesKeySmExtension( masterKey.getSMExtension() );
      RefinedKeyUsage masterKeyRku = masterKeySmExt.getRku();
      if( ! masterKeyRku.equals( RefinedKeyUsage.KMC ) )
      {
         throw new SecureCryptoException( "Refined Key Usage of Master Key must be 207, but it is: " + masterKeyRku ) ;
      }

      PS9000DesKeySmExtension kekSmExt = new PS9000DesKeySmExtension( kek.getSMExtension() );
      RefinedKeyUsage kekRku = kekSmExt.getRku();
      if( ! kekRku.equals( RefinedKeyUsage.KEK ) )
      {
         throw new SecureCryptoException( "Refined Key Usage of KEK must be 107, but it is: " + kekRku ) ;
      }
      
      // Check the key algorithms of the MasterKey and KEK
      Algorithm masterKeyAlg = masterKey.getKeyUsage()[0].getAlgorithm(); 
      if( ! ( masterKeyAlg.equals( Algorithm.DES2EDE )                || 
              masterKeyAlg.equals( Algorithm.DES3EDE ) ) )
      {
         throw new SecureCryptoException( "Master key algorithm must be DES2EDE or DES3EDE.",
            "masterKey=" + masterKey ) ;
      }
      Algorithm kekAlg = kek.getKeyUsage()[0].getAlgorithm();
      if( ! ( kekAlg.equals( Algorithm.DES2EDE )                || 
              kekAlg.equals( Algorithm.DES3EDE ) ) )
      {
         throw new SecureCryptoException( "KEK algorithm must be DES2EDE or DES3EDE.",
            "kek=" + kek ) ;
      }
      
      ThalesKey thalesMasterKeyUnderLmk = new ThalesKey( masterKey.getKeyValue(), masterKey.getSMExtension() );
      ThalesKey thalesKekUnderLmk = new ThalesKey( kek.getKeyValue(), kek.getSMExtension() );

      // Unlike deriveEmvCardKey, the type code is fixed to KMC and the derivation option to 'C',
      // and the 6 data bytes are sent unchanged.
      HsmCommandMessage cmd = new Hsm9000DeriveCardUniqueKeysCmdMsg(
         RefinedKeyUsage.KMC.getSmExt9000(), thalesMasterKeyUnderLmk.getKey(), 'C', derivationData, thalesKekUnderLmk.getKey(), lmkSet );

      HsmResponseMessage hResp;
      try
      {
         hResp = transferAgent.hsmRequest( cmd );
      }
      catch( IOException x )
      {
         log.warn( "Cannot derive Global Platform keys due to communication error with HSM", x );
         throw new SecureCryptoException( "Cannot Global Platform keys due to communication error with HSM", x, true );
      }
      catch( HsmException x )
      {
         log.warn( "Cannot Global Platform keys", x );
         throw new SecureCryptoException( "Cannot Global Platform keys", x );
      }
      Hsm9000DeriveCardUniqueKeysRspMsg resp = (Hsm9000DeriveCardUniqueKeysRspMsg) hResp;
      // The reply yields three derived keys, each under the KEK with its check value, passed in
      // enc, mac, dec order.
      return new DerivedGPKeys( 
         resp.getCkEncUnderKek(), resp.getCkEncKCV(), 
         resp.getCkMacUnderKek(), resp.getCkMacKCV(), 
         resp.getCkDecUnderKek(), resp.getCkDecKCV() );
   }
   

   /**
    * The caller supplies the data authentication code directly. The signature is the reply data
    * from position 4 onward, and any failure is rewrapped carrying the original message.
    */
   public byte[] generateSdaSignature(
      byte[] dataAuthenticationCode, byte[] staticAuthenticationData,
      HashAlgorithm hashAlgorithm, ProtectedKey signingKey )
   throws SecureCryptoException
   {
      HsmCommandMessage cmdMsg = new Hsm9000GenerateSdaCmdMsg(
         dataAuthenticationCode, staticAuthenticationData, hashAlgorithm, signingKey, lmkSet );
      
      HsmResponseMessage hResp;
      try
      {
         hResp = transferAgent.hsmRequest( cmdMsg );
      }
      catch( Exception e )
      {
         throw new SecureCryptoException( e.getMessage(), e ) ;
      }
      return ((Hsm9000SimpleRspMsg) hResp).getAllDataFromPos(4);
   }

   
   public byte[] generateSdaSignature( 
      ProtectedKey mkDAC, String pan, byte[] panSequenceNumber, byte[] staticAuthenticationData,
      HashAlgorithm hashAlgorithm, ProtectedKey signingKey )
   throws SecureCryptoException
   {
      // A missing PAN sequence number defaults to "00", as in deriveEmvCardKey.
      String panAndPsn = pan.concat( (panSequenceNumber == null) ? "00" : HsmUtilities.stringify_nospaces( panSequenceNumber ) );
      // The command gets mkDAC and the PAN-plus-sequence string in place of a ready data
      // authentication code; a null pan fails at concat before the HSM is reached.
      HsmCommandMessage cmdMsg = new Hsm9000GenerateSdaCmdMsg(
         staticAuthenticationData, hashAlgorithm, signingKey, mkDAC, panAndPsn, lmkSet );
      
      HsmResponseMessage hResp;
      try
      {
         hResp = transferAgent.hsmRequest( cmdMsg );
      }
      catch( Exception e )
      {
         throw new SecureCryptoException( e.getMessage(), e ) ;
      }
      return ((Hsm9000SimpleRspMsg) hResp).getAllDataFromPos(4);
   }


   /**
    * Asks the HSM for a new ICC RSA key and its certificate in one command. useStrongPrimes comes
    * from the inherited isUseStrongPrimes, and firmwareNumber is whatever getLMKCheckValue last
    * loaded. Failures are wrapped without logging.
    */
   public EmvDdaData generateEmvDdaData( RsaKeyType rsaKeyType, int keyLength, byte[] publicExponent, ProtectedKey kek,
      PrimeStrength primeStrength, PadMode padMode, CipherMode mode, byte[] iv,
      EmvCertificateType emvCertificateType, CardScheme cardScheme, HashAlgorithm hashAlgorithm,
      SignatureAlgorithm signatureAlgorithm, String pan, byte[] certificateExpirationDate,
      byte[] certificateSerialNumber, byte[] staticAuthenticationData, ProtectedKey issuerPrivateKey ) throws SecureCryptoException
   {
      boolean useStrongPrimes = isUseStrongPrimes( primeStrength );

      HsmCommandMessage cmdMsg = new Hsm9000RsaKeyAndCertCmdMsg(
         firmwareNumber, rsaKeyType, keyLength, publicExponent, padMode, kek, useStrongPrimes, mode, iv, emvCertificateType, cardScheme, hashAlgorithm, signatureAlgorithm,
         pan, certificateExpirationDate, certificateSerialNumber, staticAuthenticationData, issuerPrivateKey, lmkSet );
      HsmResponseMessage hResp;
      try
      {
         hResp = transferAgent.hsmRequest( cmdMsg );
      }
      catch( Exception x )
      {
         throw new SecureCryptoException( "Failed to generateEmvDdaData", x );
      }
      return ((Hsm9000RsaKeyAndCertRspMsg) hResp).getDdaData();
   }


   /**
    * Works like the overload above, but the caller's ICC key pair is packed into a KeyPair,
    * private half first, and failures are logged before wrapping.
    */
   public EmvDdaData generateEmvDdaData( RsaKeyType rsaKeyType, ProtectedKey iccPrivateKey, AuthenticKey iccPublicKey, ProtectedKey kek,
      PadMode padMode, CipherMode mode, byte[] iv,
      EmvCertificateType emvCertificateType, CardScheme cardScheme, HashAlgorithm hashAlgorithm,
      SignatureAlgorithm signatureAlgorithm, String pan, byte[] certificateExpirationDate,
      byte[] certificateSerialNumber, byte[] staticAuthenticationData, ProtectedKey issuerPrivateKey ) throws SecureCryptoException
   {
      KeyPair iccKey = new KeyPair( iccPrivateKey, iccPublicKey );

      HsmCommandMessage cmdMsg = new Hsm9000RsaKeyAndCertCmdMsg(
         firmwareNumber, rsaKeyType, iccKey, padMode, kek, mode, iv, emvCertificateType, cardScheme, hashAlgorithm, signatureAlgorithm,
         pan, certificateExpirationDate, certificateSerialNumber, staticAuthenticationData, issuerPrivateKey, lmkSet );
      HsmResponseMessage hResp;
      try
      {
         hResp = transferAgent.hsmRequest( cmdMsg );
      }
      catch( Exception x )
      {
         String errMsg = "Failed to generateEmvDdaData using a pre-defined ICC RSA key pair";
         log.warn( errMsg, x );
         throw new SecureCryptoException( errMsg, x );
      }
      return ((Hsm9000RsaKeyAndCertRspMsg) hResp).getDdaData();
   }


   /**
    * The strong-prime choice is derived the same way as in generateEmvDdaData; the identifier and
    * serial arrays are passed to the command unchanged. The reply's issuer data is returned.
    */
   public IssuerCertRequest generateIssuerCertRequest( int modulusLength, byte[] publicExponent, CardScheme cardScheme, HashAlgorithm hashAlgorithm,
      SignatureAlgorithm signatureAlgorithm, String bin, byte[] certificateExpirationDate,
      byte[] serviceIdentifierOrCertificateSerialNumber, byte[] trackingNumberOrIssuerPublicKeyIndex,
      PrimeStrength primeStrength )
   throws SecureCryptoException
   {
      boolean useStrongPrimes = isUseStrongPrimes( primeStrength );
      HsmCommandMessage cmdMsg = new Hsm9000GenerateIssuerCertCmdMsg(
         cardScheme, modulusLength, publicExponent, useStrongPrimes, signatureAlgorithm, hashAlgorithm, bin, certificateExpirationDate,
         serviceIdentifierOrCertificateSerialNumber, trackingNumberOrIssuerPublicKeyIndex, lmkSet );
      HsmResponseMessage hResp;
      try
      {
         hResp = transferAgent.hsmRequest( cmdMsg );
      }
      catch( Exception e )
      {
         throw new SecureCryptoException( e.getMessage(), e ) ;
      }
      return ((Hsm9000GenerateIssuerCertRspMsg) hResp).getIssuerData();
   }


   public byte[] wrapKey( ProtectedKey wrappingKey, PadMode padMode, CipherMode cipherMode,
      byte[] iv, ProtectedKey keyToBeWrapped ) throws SecureCryptoException
   {
      // Ensure that the key that is being wrapped is a DES key, and not, for example, an AES key
      KeyUsage keyToBeWrappedUsage = keyToBeWrapped.getKeyUsage()[0];
      Algorithm keyToBeWrappedAlg = keyToBeWrappedUsage.getAlgorithm();
      if( ! (keyToBeWrappedAlg.equals( Algorithm.DES2EDE )   ||
             keyToBeWrappedAlg.equals( Algorithm.DES3EDE ) ) )
      {
         throw new SecureCryptoException( "Cannot wrap keys whose algorithm is: " + keyToBeWrappedAlg ) ;
      }
      
      PS9000DesKeySmExtension wrappingKeySmExt = new PS9000DesKeySmExtension( wrappingKey.getSMExtension() );
      RefinedKeyUsage wrappingKeyRku = wrappingKeySmExt.getRku();
      // The wrapping key's refined usage, read from its SM extension, must be KEK; the error names
      // both the required and the actual type codes.
      if( ! wrappingKeyRku.equals( RefinedKeyUsage.KEK ) )
      {
         String errMsg = String.format( "WrappingKey must be a KEK (%s) but it was a %s (%s)",
            RefinedKeyUsage.KEK.getSmExt9000(), wrappingKeyRku, wrappingKeyRku.getSmExt9000() );
         log.warn( errMsg );
         throw new SecureCryptoException( errMsg );
      }
      
      // A null padMode or cipherMode passes these checks, since neither value is sent to the
      // export command; only L0_00 and ECB are otherwise accepted.
      if( (padMode != null) && (! PadMode.L0_00.equals( padMode )) )
      {
         String errMsg = "For wrapKey only PadMode L0_00 is supported on PS9000, but padMode=" + padMode;
         log.warn( errMsg );
         throw new SecureCryptoException( errMsg );
      }
      
      if( (cipherMode != null) && (! CipherMode.ECB.equals( cipherMode )) )
      {
         String errMsg = "For wrapKey only CipherMode ECB is supported on PS9000, but cipherMode=" + cipherMode;
         log.warn( errMsg );
         throw new SecureCryptoException( errMsg );
      }
      
      ThalesKey thalesKeyEncipheringKey = new ThalesKey( wrappingKey.getKeyValue(), wrappingKey.getSMExtension() );
      ThalesKey thalesKeyToBeWrapped = new ThalesKey( keyToBeWrapped.getKeyValue(), keyToBeWrapped.getSMExtension() );

      PS9000DesKeySmExtension keyToBeWrappedSmExt = new PS9000DesKeySmExtension( keyToBeWrapped.getSMExtension() );
      // The wrapped key's type string again comes from its own SM extension, not from the caller.
      String keyToBeWrappedRkuStr = keyToBeWrappedSmExt.getRkuStr();
      
      Hsm9000ExportUnderKekCmdMsg exportCmd = new Hsm9000ExportUnderKekCmdMsg( keyToBeWrappedRkuStr, thalesKeyToBeWrapped.getKey(), thalesKeyEncipheringKey.getKey(), lmkSet );
      try
      {
         HsmResponseMessage hResp = transferAgent.hsmRequest( exportCmd );
         // checkResponseClass is run on the reply before the cast below.
         checkResponseClass( Hsm9000ExportUnderKekRspMsg.class, hResp );
         Hsm9000ExportUnderKekRspMsg resp = (Hsm9000ExportUnderKekRspMsg) hResp;
         return resp.getKeyData();
      }
      catch( IOException x )
      {
         log.warn( "Cannot wrap enciphered key due to communication error with HSM", x );
         throw new SecureCryptoException( "Cannot wrap enciphered key due to communication error with HSM", x, true );
      }
      catch( SecureCryptoException x )
      {
         log.warn( "Cannot wrap enciphered key", x );
         throw x;
      }
      catch( Throwable x )
      {
         log.warn( "Cannot wrap enciphered key", x );
         throw new SecureCryptoException( "Cannot wrap enciphered key", x );
      }
   }


   @Override
   public KeyAndCheckValue formSymmetricKeyFromComponents( String[] components, RefinedKeyUsage rku ) throws SecureCryptoException
   {
      // The components are sent as given with the usage's 9000 code, and the reply supplies the
      // formed key and its check value together.
      Hsm9000FormKeyCmdMsg cmdMsg = new Hsm9000FormKeyCmdMsg( components, rku.getSmExt9000(), lmkSet );
      try
      {
         HsmResponseMessage hResp = transferAgent.hsmRequest( cmdMsg );
         Hsm9000FormKeyRspMsg resp = (Hsm9000FormKeyRspMsg) hResp;
         return resp.getKeyAndCheckValue();
      }
      catch( IOException x )
      {
         String errMsg = "Cannot form a key from encrypted components due to a communication error with HSM";
         log.warn( errMsg, x );
         throw new SecureCryptoException( errMsg, x, true );
      }
      catch( Throwable x )
      {
         String errMsg = "Cannot form a key from components";
         log.warn( errMsg, x );
         throw new SecureCryptoException( errMsg, x );
      }
   }


   @Override
   public ProtectedKey generateKey( KeyUsage[] keyUsage, RefinedKeyUsage rku, String smType, byte[] mkIdentifier ) throws SecureCryptoException
   {
      // Uses the same bit lengths as doGenerateKey: 64, 128 or 192, taken from the first usage
      // entry's algorithm.
      Algorithm alg = keyUsage[0].getAlgorithm();
      int keyBitSize;
      if( alg.isSingleDES() )
      {
         keyBitSize = 64;
      }
      else if( alg.isDoubleDES() )
      {
         keyBitSize = 128;
      }
      else if( alg.isTripleDES() )
      {
         keyBitSize = 192;
      }
      else
      {
         throw new SecureCryptoException( "Invalid algorithm: " + alg ) ;
      }
      Hsm9000GenerateKeyCmdMsg cmd = new Hsm9000GenerateKeyCmdMsg( rku, keyBitSize, null, null, lmkSet );
      // Unlike doGenerateKey, the LMK check value is read before the request and outside the try.
      // A closed connection or diagnostic failure therefore stops here before any key is
      // generated, and it is not logged as a key-generation failure.
      String lmkCheckValue = getLMKCheckValue();
      try
      {
         Hsm9000GenericKeyRspMsg hResp = (Hsm9000GenericKeyRspMsg) transferAgent.hsmRequest( cmd );
         ThalesKey keyUnderLmk = hResp.getKeyUnderLmk();
         return new PS9000ProtectedKey( keyUnderLmk, rku, lmkCheckValue );
      }
      catch( IOException x )
      {
         log.warn( "Cannot generate key due to communication error with HSM", x );
         throw new SecureCryptoException( "Cannot generate key due to communication error with HSM", x, true );
      }
      catch( SecureCryptoException x )
      {
         log.warn( "Cannot generate key", x );
         throw x;
      }
      catch( Throwable x )
      {
         log.warn( "Cannot generate key", x );
         throw new SecureCryptoException( "Cannot generate key", x );
      }
   }


   @Override
   public byte[] translateRSAPrivateKey( byte[] privateKeyBytes ) throws SecureCryptoException
   {
      // Always throws; private-key translation is not offered by this module.
      throw new SecureCryptoException( "Not implemented on PS9000: translateRSAPrivateKey()" ) ;
   }


   public byte[] translateDESKey( ProtectedKey desKey, RefinedKeyUsage rku ) throws SecureCryptoException
   {
      throw new SecureCryptoException( "Not implemented on PS9000: translateDESKey" ) ;
   }


   /*
    * Key Migration Methods
    */

   @Override
   protected PS9000ProtectedKey migrateDesKeyFromOldToNewLmk( ProtectedKey srcKey ) throws SecureCryptoException, HsmException, IOException
   {
      ThalesKey thalesSrcKey = new ThalesKey( srcKey.getKeyValue(), srcKey.getSMExtension() );
      PS9000DesKeySmExtension srcKeySmExtension = new PS9000DesKeySmExtension( srcKey.getSMExtension() );
      String rkuStr = srcKeySmExtension.getRkuStr();
      RefinedKeyUsage rku = srcKeySmExtension.getRku();
      
      // Sends the key text and its type string to the migration command. Exceptions are not caught
      // here but declared, so HsmException and IOException reach the migration caller.
      HsmDesMigrateOldToNewLmkCmdMsg exportCmd = new HsmDesMigrateOldToNewLmkCmdMsg( thalesSrcKey.getKey(), rkuStr, lmkSet );
      HsmResponseMessage hResp = transferAgent.hsmRequest( exportCmd );
      HsmDesMigrateOldToNewLmkRspMsg resp = (HsmDesMigrateOldToNewLmkRspMsg) hResp;
      String newKey = resp.getNewKeyValue();
      
      String lmkCheckValue = getLMKCheckValue();
      
      // The new key keeps the source's refined usage and component, takes the current LMK check
      // value and resets the engine version to the default.
      return new PS9000ProtectedKey( rku, lmkCheckValue, newKey.getBytes(), srcKey.getComponent(), PS9000ProtectedKey.DEFAULT_CRYPTO_ENGINE );
   }

   @Override
   protected PS9000ProtectedKey migratePrivateKeyFromOldToNewLmk( ProtectedKey pKey ) throws SecureCryptoException, HsmException, IOException
   {
      // The HSM translates the private-key bytes; key size, first usage entry and component are
      // carried over, and the engine version is reset to the default.
      byte[] keyBytes = pKey.getKeyValue();
      HsmCommandMessage cmd = new HsmTranslatePrivateKeyCommand( keyBytes, lmkSet );
      HsmResponseMessage hResp = transferAgent.hsmRequest( cmd );
      HsmTranslatePrivateKeyResponse resp = (HsmTranslatePrivateKeyResponse) hResp;
      String lmkCheckValue = getLMKCheckValue();
      byte[] newKeyBytes = resp.getSecretKey();
      return new PS9000ProtectedKey( pKey.getKeySize(), pKey.getKeyUsage()[0], lmkCheckValue, newKeyBytes, pKey.getComponent(), PS9000ProtectedKey.DEFAULT_CRYPTO_ENGINE );
   }

   @Override
   protected PS9000AuthenticKey migratePublicKeyFromOldToNewLmk( AuthenticKey aKey ) throws SecureCryptoException, HsmException, IOException
   {
      byte[] nativeKey = aKey.getKeyValue();
      HsmCommandMessage cmd = new HsmTranslatePublicKeyCommand( nativeKey, lmkSet );
      HsmResponseMessage hResp = transferAgent.hsmRequest( cmd );
      HsmTranslatePublicKeyResponse resp = (HsmTranslatePublicKeyResponse) hResp;
      // Only the MAC comes from the HSM; the DER key is extracted locally from the old native key
      // and combined with the new MAC and the current LMK check value.
      byte[] newMac = resp.getMac();
      ThalesNativePublicKey oldPublicKey = new ThalesNativePublicKey( aKey.getKeyValue() );
      byte[] derKey = oldPublicKey.getDerPublicKeyBytes();
      String lmkCheckValue = getLMKCheckValue();
      return new PS9000AuthenticKey( aKey.getKeySize(), aKey.getKeyUsage()[0], lmkCheckValue, derKey, newMac );
   }


   /**
    * Passes when the key's refined usage, taken from its SM extension, equals any allowed value;
    * with no allowed values it always fails. On failure the message lists each allowed usage
    * separated by spaces and is logged before the throw.
    */
   private static void validateKeyType( Key key, RefinedKeyUsage ... allowedRkus ) throws SecureCryptoException
   {
      boolean isOk = false;
      PS9000DesKeySmExtension keySmExt = new PS9000DesKeySmExtension( key.getSMExtension() );
      RefinedKeyUsage keyRku = keySmExt.getRku();
      for( RefinedKeyUsage allowedRku : allowedRkus )
      {
         isOk |= keyRku.equals( allowedRku );
      }
      if( ! isOk )
      {
         StringBuilder allowedTypesList = new StringBuilder();
         for( RefinedKeyUsage allowed : allowedRkus )
         {
            allowedTypesList.append( allowed ).append( " ");
         }
         String errMsg = String.format( "Invalid key type: %s (%s) ... allowed types are: %s",
            keySmExt.getRku(), keySmExt.getRkuStr(), allowedTypesList.toString() );
         log.warn( errMsg );
         throw new SecureCryptoException( errMsg );
      }

   }


   /**
    * A 4-byte SM extension is treated as a DES key and described by its refined usage name. Any
    * other length gives "Public Key" for authentic keys and "Private Key" otherwise. If the
    * extension cannot be parsed, null is returned instead of an error.
    */
   public String getKeyDescription( Key key )
   {
      String retVal = null;
      try
      {
         byte[] smExt = key.getSMExtension();
         if( smExt.length == 4 )
         {
            PS9000DesKeySmExtension smExtObj = new PS9000DesKeySmExtension( smExt );
            RefinedKeyUsage rku = smExtObj.getRku();
            retVal = rku.toString();
         }
         else
         {
            KeyType keyType = key.getKeyType();
            if( KeyType.AUTHENTIC.equals( keyType ) )
            {
               retVal = "Public Key";
            }
            else
            {
               retVal = "Private Key";
            }
         }
      }
      catch( SecureCryptoException x )
      {
         // Do nothing
      }
      return retVal;
   }


   protected boolean doVerifyMessageSignature( byte[] message, HashParams hashParams, PadMode padMode, AuthenticKey verificationKey, byte[] signature ) throws SecureCryptoException
   {
      // Adds this instance's LMK set and forwards to the inherited six-argument verify.
      return doVerifyMessageSignature( message, hashParams, padMode, verificationKey, signature, lmkSet );
   }


   /**
    * Built once from the LMK check value bytes, with HEX as the HSM-side encoding, 3 significant
    * characters and BINARY as the key-side encoding. Later calls return the same object.
    */
   @Override protected CryptoModuleMkIdentifier getMkIdentifier() throws SecureCryptoException
   {
      if( mkIdentifier == null )
      {
         String lmkCheckValue = getLMKCheckValue();
         byte[] lmkCheckValueBytes = lmkCheckValue.getBytes();
         mkIdentifier = new CryptoModuleMkIdentifier( lmkCheckValueBytes, HSM_MK_ID_ENCODING_TYPE, KEY_MK_ID_SIGNIFICANT_CHARS, KEY_MK_ID_ENCODING_TYPE );
      }
      return mkIdentifier;
   }


   public Capability getCapability( Function function, String smType ) throws SecureCryptoException
   {
      // Creates a new PS9000Capabilities on every call and asks it about the given function.
      return new PS9000Capabilities().getCapability( function );
   }


   /**
    * Wholesale MACs, and retail MACs over at most 8 bytes, take one HSM call with the full key.
    * Longer retail MACs take two calls: all but the last 1 to 8 bytes go through a single-DES
    * step, and its result becomes the IV for a final full-key step over the rest.
    */
   public byte[] mac( byte[] image, MacParams macParams ) throws SecureCryptoException
   {
      try
      {
         MacParams.MacType macType = macParams.getMacType();
         Key macKey = macParams.getMacKey();
         byte[] iv = macParams.getIv();
         byte[] dataToWholesaleMac;

         if( MacParams.MacType.WHOLESALE_MAC.equals( macType ) ||
            (MacParams.MacType.RETAIL_MAC.equals( macType ) && image.length <= 8) )
         {
            dataToWholesaleMac = image;
         }
         else if( MacParams.MacType.RETAIL_MAC.equals( macType ) )
         {
            // Only reached when image.length exceeds 8, so this length is at least 8.
            byte[] dataToSingleDes = new byte[(image.length - 1) / 8 * 8];
            // For 20 bytes the split is (20 - 1) / 8 * 8 = 16 bytes for the single-DES step and 4
            // for the final one; for 16 bytes it is 8 and 8, so the final part is never empty.
            System.arraycopy( image, 0, dataToSingleDes, 0, dataToSingleDes.length );
            dataToWholesaleMac = new byte[image.length - dataToSingleDes.length];
            System.arraycopy( image, dataToSingleDes.length, dataToWholesaleMac, 0, dataToWholesaleMac.length );
            // The single-DES result replaces iv, chaining the two calls; the caller's IV enters
            // only the first call.
            iv = partialMac( dataToSingleDes, macKey, iv, true );
         }
         else
         {
            String errMsg = "MAC Type not supported: " + macType;
            log.warn( errMsg );
            throw new SecureCryptoException( errMsg );
         }
         // The last call always passes singleDes as false, so both branches end with the full-key
         // step.
         return partialMac( dataToWholesaleMac, macKey, iv, false );
      }
      catch( IOException x )
      {
         log.warn( "Cannot calculate MAC due to communication error with HSM", x );
         throw new SecureCryptoException( "Cannot calculate MAC due to communication error with HSM", x, true );
      }
      catch( SecureCryptoException x )
      {
         log.warn( "Cannot calculate MAC", x );
         throw x;
      }
      catch( Throwable x )
      {
         log.warn( "Cannot calculate MAC", x );
         throw new SecureCryptoException( "Cannot calculate MAC", x );
      }
   }
   /**
    * Sends one authentication command over image with the given IV and single-DES flag, checks the
    * reply class and returns its MAC. Exceptions pass up unchanged for mac to classify.
    */
   private byte[] partialMac( byte[] image, Key macKey, byte[] iv, boolean singleDes ) throws SecureCryptoException, HsmException, IOException
   {
      HsmCommandMessage macCmd = new Hsm9000AuthenticationCmdMsg( image, singleDes, macKey, iv, lmkSet );
      HsmResponseMessage hResp = transferAgent.hsmRequest( macCmd );
      checkResponseClass( Hsm9000AuthenticationRspMsg.class, hResp );
      Hsm9000AuthenticationRspMsg resp = (Hsm9000AuthenticationRspMsg) hResp;
      return resp.getMac();
   }

}
