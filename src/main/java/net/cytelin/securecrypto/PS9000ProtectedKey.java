/*
 * Builds protected key objects for the secure module, each passing the superclass a byte MK
 * identifier parsed from hex, a secure-module value, key usages, a component, key type PROTECTED,
 * a size, an engine version, an extension string as bytes and the key value. Constructors given a
 * RefinedKeyUsage wrap a raw value in a ThalesKey and delegate to the ThalesKey constructor, which
 * derives size, usages and extension from it; the others take these from their arguments and use
 * the RSA_PRIV extension. toString lists the stored fields.
 */
package net.cytelin.securecrypto;

import com.platform7.common.utilities.ByteArrayUtilities;
import com.platform7.hsm.HsmUtilities;
import com.platform7.securecrypto.Component;
import com.platform7.securecrypto.KeyType;
import com.platform7.securecrypto.KeyUsage;
import com.platform7.securecrypto.ProtectedKey;
import com.platform7.securecrypto.RefinedKeyUsage;
import com.platform7.securecrypto.SCIKey;
import com.platform7.securecrypto.SecureCryptoException;
import com.platform7.securecrypto.ThalesKey;
import com.platform7.securecrypto.generickeyvalue.SCISecureModules;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class PS9000ProtectedKey extends SCIKey implements ProtectedKey {
	private static final long serialVersionUID = 4613645365815151809L;

	private static final Logger log = Logger.getLogger(PS9000ProtectedKey.class);

	
	/**
	 * Engine version used by constructors that take none; Component.Complete is the matching
	 * default component.
	 */
	public static final int DEFAULT_CRYPTO_ENGINE = 1;

	public PS9000ProtectedKey(com.platform7.securecrypto.generickeyvalue.SCIKey key) {
		super(key);
	}

	public PS9000ProtectedKey(int keysize, KeyUsage keyUsage, String scimkid, byte[] nativeKey, Component comp, int cryptoEngineVersion) throws SecureCryptoException {
		super(dehexifyMkIdentifier(scimkid), 
				SCISecureModules.translate(4), 
				new KeyUsage[] { keyUsage }, 
				comp, 
				KeyType.PROTECTED, 
				keysize, 
				cryptoEngineVersion, 
				RefinedKeyUsage.RSA_PRIV.getSmExt9000().getBytes(), 
				nativeKey);
	}

	public PS9000ProtectedKey(int keysize, KeyUsage keyUsage, String scimkid, byte[] nativeKey) throws SecureCryptoException {
		super(dehexifyMkIdentifier(scimkid), 
				SCISecureModules.translate(4), 
				new KeyUsage[] { keyUsage }, 
				Component.Complete, 
				KeyType.PROTECTED, 
				keysize, 
				DEFAULT_CRYPTO_ENGINE, 
				RefinedKeyUsage.RSA_PRIV.getSmExt9000().getBytes(), 
				nativeKey);
	}

	public PS9000ProtectedKey(RefinedKeyUsage rku, String scimkid, byte[] nativeKey, Component component, int cryptoEngineVersion) throws SecureCryptoException {
		// Wraps the raw value in a ThalesKey so that size, usages and extension come through the
		// same path as the ThalesKey constructor.
		this(new ThalesKey(nativeKey), 
				rku,
				scimkid,
				component,
				cryptoEngineVersion);
	}

	public PS9000ProtectedKey(RefinedKeyUsage rku, String scimkid, byte[] nativeKey) throws SecureCryptoException {
		this(new ThalesKey(nativeKey), 
				rku,
				scimkid,
				Component.Complete,
				DEFAULT_CRYPTO_ENGINE);
	}	
	
	/**
	 * The extension is the usage's extension string followed by the ThalesKey key type, and the
	 * stored value is the key text without its type character, converted from hex to bytes.
	 */
	public PS9000ProtectedKey(ThalesKey thalesKey, RefinedKeyUsage rku, String scimkid, Component component, int cryptoEngineVersion) throws SecureCryptoException {
		super(dehexifyMkIdentifier(scimkid), 
				SCISecureModules.translate(4), 
				rku.getKeyUsageArray(thalesKey.getKeySize()), 
				component, 
				KeyType.PROTECTED, 
				thalesKey.getKeySize(), 
				cryptoEngineVersion, 
				(rku.getSmExt9000() + thalesKey.getKeyType()).getBytes(), 
				ByteArrayUtilities.byteify_nospaces(thalesKey.getKeyWithoutTypeChar()));
	}
	
	public PS9000ProtectedKey(ThalesKey thalesKey, RefinedKeyUsage rku, String scimkid) throws SecureCryptoException {
		this(thalesKey, 
				rku,
				scimkid,
				Component.Complete,
				DEFAULT_CRYPTO_ENGINE);
	}

	
	@Override
	public String toString() {
		try {
			// Only the first key usage's algorithm is shown under the encoding label; any
			// SecureCryptoException from a getter makes this fall back to the bare class name.
			return "PS9000ProtectedKey [" +
					"getEncodingAlgorithm()=" + getKeyUsage()[0].getAlgorithm() + 
					", getEncodingUsage()=" + getEncodingUsage() + 
					", getKeyType()=" + getKeyType() + 
					", getKeyUsage()=" + Arrays.toString(getKeyUsage()) + 
					", getSMType()=" + getSMType() + 
					", getMKIdentifier()=" + HsmUtilities.stringify_nospaces(getMKIdentifier()) + 
					", getSMExtension()=" + new String(getSMExtension()) + 
					"]";
		} catch (SecureCryptoException x) {
			return "PS9000ProtectedKey";
		}
	}


	/**
	 * Same conversion as in PS9000AuthenticKey: static so it can run in super(...) arguments, and
	 * a NumberFormatException becomes a logged SecureCryptoException.
	 */
	private static byte[] dehexifyMkIdentifier(String scimkidString) throws SecureCryptoException {
		byte[] scimkid;
		try {
			scimkid = ByteArrayUtilities.byteify_nospaces(scimkidString);
		} catch (NumberFormatException x) {
			String errMsg = "MK Identifier String is not an even number of hexadecimal digits: " + scimkidString;
			log.warn(errMsg, x);
			throw new SecureCryptoException(errMsg, x);			
		}
		
		return scimkid;
	}
}
