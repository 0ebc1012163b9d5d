/*
 * Holds an authentic key whose native value is a DER-encoded key followed by a 4-byte MAC, and
 * keeps the two parts apart so getDEREncodedKey, extractPublicKey and getMAC can each return one
 * of them. Constructors either split a native value into the parts or join given parts into the
 * native value passed to SCIKey, so both directions keep the same layout. The MK identifier string
 * is turned into bytes by dehexifyMkIdentifier before the superclass call.
 */
package net.cytelin.securecrypto;

import com.platform7.common.utilities.ByteArrayUtilities;
import com.platform7.securecrypto.AuthenticKey;
import com.platform7.securecrypto.Component;
import com.platform7.securecrypto.KeyType;
import com.platform7.securecrypto.KeyUsage;
import com.platform7.securecrypto.RefinedKeyUsage;
import com.platform7.securecrypto.SCIKey;
import com.platform7.securecrypto.SecureCryptoException;
import com.platform7.securecrypto.generickeyvalue.SCISecureModules;

import org.apache.log4j.Logger;

public class PS9000AuthenticKey extends SCIKey implements AuthenticKey {
	private static final long serialVersionUID = 6544657006715939096L;

	private static final Logger log = Logger.getLogger(PS9000AuthenticKey.class);

	
	private static final int DEFAULT_CRYPTO_ENGINE = 1;
	/**
	 * Size of the trailing MAC; every split takes this many bytes from the end of the native
	 * value.
	 */
	private static final int MAC_LENGTH = 4;

	private final byte[] derEncodedKey;
	private final byte[] macData;
	
	/**
	 * Splits the generic key value: for a 140-byte value the first 136 bytes become the
	 * DER-encoded key and bytes 136 to 139 the MAC.
	 */
	public PS9000AuthenticKey(com.platform7.securecrypto.generickeyvalue.SCIKey key) {
		super(key);
		byte[] nativeKey = key.getKeyValue();
		
		// The native key value is the DER-encoded key followed by the MAC
		this.derEncodedKey = new byte[nativeKey.length - MAC_LENGTH];
		this.macData = new byte[MAC_LENGTH];
		System.arraycopy(nativeKey, 0, this.derEncodedKey, 0, nativeKey.length - MAC_LENGTH);
		System.arraycopy(nativeKey, nativeKey.length - MAC_LENGTH, this.macData, 0, MAC_LENGTH);
		
	}
	
	public PS9000AuthenticKey(int keysize, KeyUsage keyUsage, String scimkid, byte[] derEncodedKey, byte[] macData) throws SecureCryptoException {
		// The superclass gets the DER key with the MAC appended, matching the layout the other
		// constructors split, plus the Complete component and engine version 1.
		super(dehexifyMkIdentifier(scimkid), 
				SCISecureModules.translate(4), 
				new KeyUsage[]{keyUsage},
				Component.Complete, 
				KeyType.AUTHENTIC, 
				keysize, 
				DEFAULT_CRYPTO_ENGINE, 
				RefinedKeyUsage.RSA_PUB.getSmExt9000().getBytes(), 
				ByteArrayUtilities.addByteArrays(derEncodedKey, macData));
		
		this.derEncodedKey = derEncodedKey;
		this.macData = macData;
		
		if (this.derEncodedKey == null) {
			throw new SecureCryptoException("DER-encoded key is null");
		}
		
		if (this.macData == null) {
			throw new SecureCryptoException("Cannot construct PS9000 Authentic Key: MAC is null");
		}
		
		// The MAC must be exactly MAC_LENGTH bytes, so that splitting the joined native value
		// later recovers the same two parts.
		if (macData.length != MAC_LENGTH) {
			throw new SecureCryptoException("Cannot construct PS9000 Authentic Key: MAC is not " + MAC_LENGTH + " bytes in length");
		}
	}
	
	public PS9000AuthenticKey(int keysize, KeyUsage keyUsage, String scimkid, byte[] nativeKey, Component component, int cryptoEngineVersion) throws SecureCryptoException {
		super(dehexifyMkIdentifier(scimkid), 
				SCISecureModules.translate(4), 
				new KeyUsage[]{keyUsage},
				component, 
				KeyType.AUTHENTIC, 
				keysize, 
				cryptoEngineVersion, 
				RefinedKeyUsage.RSA_PUB.getSmExt9000().getBytes(), 
				nativeKey);
		
		if (nativeKey == null) {
			throw new SecureCryptoException("Native key is null");
		}
		
		// A value of exactly four bytes passes this check and leaves an empty DER-encoded key.
		if (nativeKey.length < MAC_LENGTH) {
			throw new SecureCryptoException("Native key is too short: " + ByteArrayUtilities.stringify_nospaces(nativeKey));
		}
		
		this.derEncodedKey = new byte[nativeKey.length - MAC_LENGTH];
		this.macData = new byte[MAC_LENGTH];
		System.arraycopy(nativeKey, 0, this.derEncodedKey, 0, nativeKey.length - MAC_LENGTH);
		System.arraycopy(nativeKey, nativeKey.length - MAC_LENGTH, this.macData, 0, MAC_LENGTH);
	}
	
	

	@Override
	public byte[] extractPublicKey() throws SecureCryptoException {
		return getDEREncodedKey();
	}

	@Override
	public byte[] getDEREncodedKey() throws SecureCryptoException {
		return this.derEncodedKey;
	}

	@Override
	public byte[] getMAC() throws SecureCryptoException {
		return this.macData;
	}

	
	/**
	 * Static because it runs inside the super(...) argument list, before the instance exists; a
	 * NumberFormatException from byteify_nospaces is logged at warn level and rethrown as
	 * SecureCryptoException.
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
