package net.cytelin.securecrypto;

import com.platform7.hsm.HsmGeneratePublicKeyMAC;
import com.platform7.hsm.HsmGeneratePublicKeyMACResponse;
import com.platform7.hsm.HsmMessageTransfer;
import com.platform7.securecrypto.SecureCryptoException;
import com.platform7.securecrypto.ThalesNativePublicKey;

import java.io.IOException;
import java.util.Arrays;

/**
 * ThalesNativePublicKey with MAC checking and assuring methods
 */
public class ThalesNativePublicKeyChecker extends ThalesNativePublicKey 
{
	/**
	 * Cached on the first successful calculateMac call and returned from then on, so only one HSM
	 * round trip is made per instance; a failed call leaves it null so the next call tries again.
	 */
	private byte[] calculatedMac = null;
	
	/**
	 * Constructs a ThalesNativePublicKeyChecker from a specified byte array.  
	 * @param nativeKey the native public key bytes 
	 */
	public ThalesNativePublicKeyChecker(byte[] nativeKey)
		throws SecureCryptoException 
	{
		super(nativeKey);
	}
	
	/**
	 *  Constructs a ThalesNativePublicKeyChecker from a specified byte array.
	 * @param nativeKey the native public key bytes 
	 * @param macIncluded true if the nativeKey contains an appended native public key MAC; otherwise, false
	 */
	public ThalesNativePublicKeyChecker(byte[] nativeKey, boolean macIncluded)
		throws SecureCryptoException
    {
		// A key given without a MAC gets four zero bytes appended, so the superclass always sees a
		// key ending in a four-byte MAC slot.
		this(addDummyMac(nativeKey, macIncluded));
    }
 
	/**
	 * Checks the MAC of this native public key using the specified {@link HsmMessageTransfer} to 
	 * generate a MAC for the DER encoded representation of the public key and comparing the result
	 * with the MAC appended to the original public key. 
	 *  
	 * @param transferAgent the {@link HsmMessageTransfer} to use to communicate with the HSM
	 * @return true if the two MACs are equal; otherwise, false
	 * @throws SecureCryptoException
	 */
	public boolean checkMac(HsmMessageTransfer transferAgent)
		throws SecureCryptoException
	{
		// When the key was built with macIncluded false, the supplied MAC is the four zero
		// placeholder bytes.
		byte[] suppliedMac = this.getMac();
		byte[] calculatedMac = this.calculateMac(transferAgent);
		return Arrays.equals(suppliedMac, calculatedMac);
	}
	
	/**
	 * Calculate the MAC value of this native public key using the specified
	 * {@link HsmMessageTransfer} to perform the calculation on an HSM.
	 * 
	 * @param transferAgent a {@link HsmMessageTransfer} implementation to communicate with an HSM
	 * @return the MAC of this public key
	 * @throws SecureCryptoException
	 */
	public byte[] calculateMac(HsmMessageTransfer transferAgent)
		throws SecureCryptoException
	{		
		// The local in checkMac shadows this field; here the name refers to the cached field.
		if(calculatedMac == null)
		{
			// We must generate the MAC, using the native public key (without any MAC)
			byte[] derPublicKeyBytes = this.getDerPublicKeyBytes();
			
			// No LMK set is specified
			Integer lmkSet = null;
	
			// The MAC is taken over the DER encoding alone, so the appended MAC, real or
			// placeholder, never affects the result.
			HsmGeneratePublicKeyMAC cmd = new HsmGeneratePublicKeyMAC(1, derPublicKeyBytes, lmkSet);
			HsmGeneratePublicKeyMACResponse resp;
			
			try
			{
				resp = (HsmGeneratePublicKeyMACResponse) transferAgent.hsmRequest(cmd);
				calculatedMac = resp.getMAC();
			}
			catch(IOException x)
			{
				// Communication failures are flagged separately so callers can tell a lost link
				// from a rejected command.
				throw new SecureCryptoException ("Cannot generate RSA public key MAC due to communication error with HSM", x, true);
			}
			catch(Throwable x)
			{
				// Anything else, including a ClassCastException from a response of another type,
				// is wrapped without that flag.
				throw new SecureCryptoException ("Cannot generate RSA public key MAC", x);
			}
		}
		
		return calculatedMac;
	}
	
	/**
	 * Creates and returns a byte array of length <code>(key.length + 4)</code> if
	 * macIncluded is <code>false</code>; otherwise returns key exactly.
	 * 
	 * @param key the native public key bytes 
	 * @param macIncluded - flag indicating whether the key already contains a MAC.
	 * @return either the key exactly or a new byte array containing key 
	 * and an extra 4 byte MAC placeholder.
	 */
	private static byte[] addDummyMac(byte[] key, boolean macIncluded)
	{
		byte[] retVal = key;
		
		if(! macIncluded)
		{
			// Example: a 140-byte key becomes 144 bytes, the last four zero; the input array is
			// not changed.
			retVal = new byte[key.length + 4];
			System.arraycopy(key, 0, retVal, 0, key.length);
		}
		
		return retVal;
	}
}
