package net.cytelin.securecrypto;

import com.platform7.hsm.HSMStatus;
import com.platform7.hsm.HsmCommandMessage;
import com.platform7.hsm.HsmException;
import com.platform7.hsm.HsmGenerateSignatureResponse;
import com.platform7.hsm.HsmIPMessageStream;
import com.platform7.hsm.HsmMessageTransfer;
import com.platform7.hsm.HsmResponseMessage;
import com.platform7.hsm.HsmStatusMessage;
import com.platform7.hsm.HsmStatusResponse;
import com.platform7.hsm.HsmValidateSignature;
import com.platform7.hsm.HsmValidateSignatureResponse;
import com.platform7.hsm.RG7000HsmGenerateSignature;
import com.platform7.securecrypto.Algorithm;
import com.platform7.securecrypto.AuthenticKey;
import com.platform7.securecrypto.CryptoModuleMkIdentifier;
import com.platform7.securecrypto.FragmentSetArray;
import com.platform7.securecrypto.HashAlgorithm;
import com.platform7.securecrypto.HashParams;
import com.platform7.securecrypto.HsmConnectionParams;
import com.platform7.securecrypto.Key;
import com.platform7.securecrypto.KeyType;
import com.platform7.securecrypto.PadMode;
import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.SecureCrypto;
import com.platform7.securecrypto.SecureCryptoException;
import com.platform7.securecrypto.SecureCryptoModuleException;
import com.platform7.securecrypto.SecureModuleStatus;
import com.platform7.securecrypto.Usage;
import com.platform7.securecrypto.VerifyAlgorithm;

import java.io.IOException;

import net.cytelin.securecrypto.ps9000.messages.Hsm9000GenerateSignature;

import org.apache.log4j.Logger;

/**
 * Shared base for the RG7000 and PS9000 modules: owns the single HSM connection and maps every
 * HSM, I/O and other failure to SecureCryptoException.
 */
public abstract class ThalesSecureCrypto
extends SecureCrypto
{
	private static final Logger log = Logger.getLogger(ThalesSecureCrypto.class);
	
	protected static final String RG7000_SM_TYPE = "RG7000";
	protected static final String PS9000_SM_TYPE = "PS9000";
	
	private final boolean isPs9000;
	protected final HsmMessageTransfer transferAgent;
	protected final String id;

	protected String lmkCheckValue;

	protected ThalesSecureCrypto(HsmConnectionParams connectionParams, Boolean logConnectFails)
	throws SecureCryptoException
	{
		// The default keygen MK id is read as hex and matched on 6 hex characters; with no id
		// configured the identifier is null, and isCanHandleMkId would then fail when called.
		super(connectionParams.getHsmType(), connectionParams,
				(connectionParams.getDefaultKeygenMkId() == null) ? null : 
				new CryptoModuleMkIdentifier(
						connectionParams.getDefaultKeygenMkId(), CryptoModuleMkIdentifier.EncodingType.HEX, 
						6, CryptoModuleMkIdentifier.EncodingType.HEX));
        // Decided once from the module type; signMessage uses it to choose the command format.
        this.isPs9000 = getSmType().equals(PS9000_SM_TYPE);
	    try
		{
			// The connection is opened here, so a constructed instance is always connected until
			// close is called.
			this.transferAgent = new HsmIPMessageStream(connectionParams);
	    		this.transferAgent.setLogConnectFails(logConnectFails);
			this.transferAgent.open();
			this.id = this.getSmType() + "[" + connectionParams.getIp() + "," + connectionParams.getPort() + "]";
		}
		catch(Throwable x)
		{
			// Logged only when logConnectFails is set, but the exception is thrown either way.
			if(logConnectFails) log.warn("Cannot connect to Thales HSM", x);
			throw new SecureCryptoException ("Cannot connect to Thales HSM", x);
		}
		
		// A forced LMK check value from configuration, possibly null; it is set only after the
		// connection opens.
		this.lmkCheckValue = connectionParams.getForcedThalesLmkCheckValue();
	}

	public boolean isBusy()
	{
		return transferAgent.isBusy();
	}

	/**
	 * Returns <code>true</code> if the {@link SecureCrypto} implementation can
	 * support the specified mkId; otherwise, returns <code>false</code>.
	 * <p>
	 * This will return <code>true</code> if <code>mkId</code>, taken as binary,
	 * matches {@link #getMkIdentifier()}.
	 */
	public boolean isCanHandleMkId(byte[] mkId)
	throws SecureCryptoException
	{
		// Delegates to the identifier built in the constructor, comparing mkId as raw bytes.
		return getMkIdentifier().matches(mkId, CryptoModuleMkIdentifier.EncodingType.BINARY);
	}

	public AuthenticKey verifyPublicKey(Key[] keys, Usage usage, VerifyAlgorithm verifyAlg, byte[] keyCertificate)
	throws SecureCryptoException
	{
		throw new SecureCryptoException("Not implemented for " + getSmType());
	}

	public byte[] buildSecureImage(byte[] image, AuthenticKey key, FragmentSetArray fragSet)
	throws SecureCryptoException
	{
		throw new UnsupportedOperationException("Asymmetric buildEncipher not supported");
	}

	@Override
	public String toString()
	{
		return id;
	}

	public String getModuleName()
	{
		return getSmType();
	}

	public boolean getAvailability()
	throws SecureCryptoException
	{
		throw new SecureCryptoException("getAvailability() is not implemented on " + getSmType());
	}

	public void close()
	{
		transferAgent.close();
	}

	public abstract String getLMKCheckValue()
	throws SecureCryptoException;

    /**
     * Sign the specified message with the private key.
     *
     * @param message the message to be signed.
     * @param hashParams hash algorithm to use, or <code>null</code> for none.
     * @param padMode mode of padding to use.
     * @param signatureKey the private key to be used to sign the message.
     * @param noHashId the hash identifier to use when no hash is applied.
     * @param lmkSet LMK set identifier.
     * @return the signature over the message.
     * @throws SecureCryptoException
     */
    protected byte[] signMessage(byte[] message, HashParams hashParams, PadMode padMode, ProtectedKey signatureKey, int noHashId, Integer lmkSet)
	throws SecureCryptoException
	{
		// Both RSA_ALL and RSA_CRT keys are accepted, although the message names only CRT.
		if(Algorithm.RSA_ALL != signatureKey.getEncodingAlgorithm() && Algorithm.RSA_CRT != signatureKey.getEncodingAlgorithm())
			throw new SecureCryptoException(
			"The signing key must be a CRT key, but it is: " + signatureKey.getEncodingAlgorithm());

		int hashId;
		// A null hashParams means no hashing and selects the caller's noHashId; NO_HASH does the
		// same, and any other algorithm is rejected before any HSM call.
		if(hashParams == null)
		{
			hashId = noHashId;
		}
		else
		{
			if(HashAlgorithm.SHA1 == hashParams.getHashAlgorithm())
				hashId = 1;
			else if(HashAlgorithm.MD5 == hashParams.getHashAlgorithm())
				hashId = 2;
			else if(HashAlgorithm.ISO10118_2 == hashParams.getHashAlgorithm())
				hashId = 3;
			else if(HashAlgorithm.NO_HASH == hashParams.getHashAlgorithm())
				hashId = noHashId;
			else
				throw new SecureCryptoModuleException(getSmType() + " does not support Hash Algorithm: " + hashParams.getHashAlgorithm());
		}

		byte[] signedMessage;

		try
		{
            HsmCommandMessage cmd;
            // Only the PS9000 command carries lmkSet; for RG7000 it is dropped.
            if(isPs9000) {
    			cmd = new Hsm9000GenerateSignature(hashId,
    					PadMode.NoPadding == padMode ? 0 : 1, message, signatureKey, lmkSet);
            }
            else {
				cmd = new RG7000HsmGenerateSignature(hashId,
    					PadMode.NoPadding == padMode ? 0 : 1, message, signatureKey);
			}

			HsmResponseMessage hResp = transferAgent.hsmRequest(cmd);
			// Throws when the HSM answers with another response type, for example an error reply,
			// so the cast below is always to the expected class.
			checkResponseClass(HsmGenerateSignatureResponse.class, hResp);
			signedMessage = ((HsmGenerateSignatureResponse)hResp).getSignature();
		}
		catch(IOException x)
		{
			log.warn("Cannot sign message due to communication error with HSM", x);
			throw new SecureCryptoException ("Cannot sign message due to communication error with HSM", x, true);
		}
		catch(HsmException x)
		{
			log.warn("Cannot sign message", x);
			// HSM errors keep their extended message for the caller.
			throw new SecureCryptoException ("Cannot sign message", x.getExtendedMsg(), x);
		}
		catch (Throwable x)
		{
			log.warn("Cannot sign message", x);
			throw new SecureCryptoException ("Cannot sign message", x);
		}

		return signedMessage;
	}

    /**
     * Verify the signature over the specified message with the public key.
     *
     * @param message the message over which the signature was calculated.
     * @param hashParams hash algorithm which was used when the signature was generated.
     * @param padMode mode of padding which was used when the signature was generated.
     * @param verificationKey the public key to be used to verify the message.
     * @param signature the signature to be verified.
     * @param lmkSet LMK set identifier.
     * @return <code>true</code> if the signature is valid.
     * @throws SecureCryptoException if an error occurs while verifying the signature.
     */
    protected boolean doVerifyMessageSignature(byte[] message, HashParams hashParams, PadMode padMode, AuthenticKey verificationKey, byte[] signature, Integer lmkSet)
        throws SecureCryptoException
    {
        if(Algorithm.RSA_ALL != verificationKey.getEncodingAlgorithm() && Algorithm.RSA_CRT != verificationKey.getEncodingAlgorithm())
            throw new SecureCryptoException("RSA and RSA CRT keys only supported");

        // Zero marks "not mapped"; unlike signMessage, a null hashParams is not allowed here and
        // no-hash uses the fixed id 4.
        int hashId = 0;
        if(HashAlgorithm.NO_HASH == hashParams.getHashAlgorithm())
            hashId = 4;
        else if(HashAlgorithm.SHA1 == hashParams.getHashAlgorithm())
            hashId = 1;
        else if(HashAlgorithm.MD5 == hashParams.getHashAlgorithm())
            hashId = 2;
        else if(HashAlgorithm.ISO10118_2 == hashParams.getHashAlgorithm())
            hashId = 3;
        if (hashId == 0)
            throw new SecureCryptoModuleException("RG7000 cannot support hash algorithm " + hashParams.getHashAlgorithm().toString());

        boolean valid;

        try
        {
            // The key value is the public key followed by its four-byte MAC; the HSM checks that
            // MAC along with the signature. A value shorter than four bytes fails here and is
            // reported as a generic verification failure.
            byte[] keyVal = verificationKey.getKeyValue();
            byte[] key = new byte[keyVal.length - 4];
            byte[] mac = new byte[4];
            System.arraycopy(keyVal, 0, key, 0, keyVal.length - 4);
            System.arraycopy(keyVal, keyVal.length - 4, mac, 0, 4);

            HsmValidateSignature valSig = new HsmValidateSignature("vSig", hashId,
                    padMode == PadMode.NoPadding ? 0 : 1, signature, message, mac, key, lmkSet);

            HsmResponseMessage hResp = transferAgent.hsmRequest(valSig);
            checkResponseClass(HsmValidateSignatureResponse.class, hResp);
            // Reaching this point means the HSM sent a validate response; any rejection arrives as
            // an exception, so the method never returns false.
            valid = true;

        }
        catch(IOException x)
        {
            log.warn("Cannot verify message signature due to communication error with HSM", x);
            throw new SecureCryptoException ("Cannot verify message signature due to communication error with HSM", x, true);
        }
        catch(HsmException x)
        {
            log.warn("Cannot verify message signature", x);
            throw new SecureCryptoException ("Cannot verify message signature", x.getExtendedMsg(), x);
        }
        catch (Throwable x)
        {
            log.warn("Cannot verify message signature", x);
            throw new SecureCryptoException ("Cannot verify message signature", x);
        }

        return valid;
    }

	public Key migrateKeyFromOldToNewMasterKey(Key key)
		throws SecureCryptoException 
	{
		// Migration is refused for keys made under another module type, before any HSM call.
		if(!key.getSMType().equals(getSmType()))
			throw new SecureCryptoException("key SMType is not " + getSmType() + ": key SMType=" + key.getSMType());

		Key migrated;
		try
		{
			// DES keys are always handled as ProtectedKey; RSA keys branch on key type, private as
			// PROTECTED and public as AUTHENTIC.
			if(key.getEncodingAlgorithm().isDES())
			{
				ProtectedKey pKey = (ProtectedKey)key;
				migrated = migrateDesKeyFromOldToNewLmk(pKey);
			}
			else if(key.getEncodingAlgorithm().isRSA())
			{
				// PrivateKey in ProtectedKey or PublicKey as AuthenticKey
				KeyType keyType = key.getKeyType();

				if(KeyType.PROTECTED.equals(keyType))
				{
					ProtectedKey pKey = (ProtectedKey)key;
					migrated = migratePrivateKeyFromOldToNewLmk(pKey);
				}
				else if(KeyType.AUTHENTIC.equals(keyType))
				{
					AuthenticKey aKey = (AuthenticKey)key;
					migrated = migratePublicKeyFromOldToNewLmk(aKey);
				}
				else
				{
					throw new SecureCryptoException(
					"KeyType is not PROTECTED or AUTHENTIC: " + keyType);
				}
			}
			else
			{
				throw new SecureCryptoException("Key encoding algorithm is neither DES nor RSA");
			}
		}
		catch(IOException x)
		{
			log.warn("Cannot migrate key from old to new LMK due to communication error with HSM", x);
			throw new SecureCryptoException ("Cannot migrate key from old to new LMK due to communication error with HSM", x, true);
		}
		catch(HsmException x)
		{
			log.warn("Cannot migrate key from old to new LMK", x);
			throw new SecureCryptoException ("Cannot migrate key from old to new LMK", x.getExtendedMsg(), x);
		}
		catch (Throwable x)
		{
			log.warn("Cannot migrate key from old to new LMK", x);
			throw new SecureCryptoException ("Cannot migrate key from old to new LMK", x);
		}

		return migrated;
	}
	
	/**
	 * Migrate the specified DES key from the old to the new Thales Local Master Key.
	 * 
	 * @param protectedKey the {@link ProtectedKey} to migrate
	 * @return a new {@link ProtectedKey} migrated to the new Thales Local Master Key.
	 * 
	 * @throws SecureCryptoException if an error occurs while validating the migration request
	 * @throws HsmException if an error occurs while processing the HSM command response
	 * @throws IOException if a communication error occurs with the HSM
	 */
	abstract protected ProtectedKey migrateDesKeyFromOldToNewLmk(ProtectedKey protectedKey)
		throws SecureCryptoException, HsmException, IOException;

	/**
	 * Migrate the specified RSA private key from the old to the new Thales Local Master Key.
	 * 
	 * @param protectedKey the {@link ProtectedKey} to migrate
	 * @return a new {@link ProtectedKey} migrated to the new Thales Local Master Key.
	 * 
	 * @throws SecureCryptoException if an error occurs while validating the migration request
	 * @throws HsmException if an error occurs while processing the HSM command response
	 * @throws IOException if a communication error occurs with the HSM
	 */
	abstract protected ProtectedKey migratePrivateKeyFromOldToNewLmk(ProtectedKey protectedKey)
		throws SecureCryptoException, HsmException, IOException;

	/**
	 * Migrate the specified RSA public key from the old to the new Thales Local Master Key.
	 * 
	 * @param authenticKey the {@link AuthenticKey} to migrate
	 * @return a new {@link AuthenticKey} migrated to the new Thales Local Master Key.
	 * 
	 * @throws SecureCryptoException if an error occurs while validating the migration request
	 * @throws HsmException if an error occurs while processing the HSM command response
	 * @throws IOException if a communication error occurs with the HSM
	 */
	abstract protected AuthenticKey migratePublicKeyFromOldToNewLmk(AuthenticKey authenticKey)
		throws SecureCryptoException, HsmException, IOException;

	protected SecureModuleStatus doGetStatus()
	throws SecureCryptoException
	{
		try
		{
			// Status request with mode byte 0x30; the reply is wrapped as an HSMStatus.
			HsmStatusMessage statusCmd = new HsmStatusMessage( "Stat", (byte) 0x30);
			HsmResponseMessage hResp = transferAgent.hsmRequest(statusCmd);
			checkResponseClass(HsmStatusResponse.class, hResp);

			return new HSMStatus((HsmStatusResponse) hResp);
		}
		catch(IOException x)
		{
			log.warn("Cannot get Thales status due to communication error with HSM", x);
			throw new SecureCryptoException ("Cannot get Thales status due to communication error with HSM", x, true);
		}
		catch(HsmException x)
		{
			log.warn("Cannot get Thales status", x);
			throw new SecureCryptoException ("Cannot get Thales status", x.getExtendedMsg(), x);
		}
		catch (Throwable x)
		{
			log.warn("Cannot get Thales status", x);
			throw new SecureCryptoException ("Cannot get Thales status", x);
		}
	}

}
