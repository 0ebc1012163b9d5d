/*
 * Answers which operations the secure module supports and with which options: getCapability
 * matches the requested Function against a fixed chain of equality tests and builds a new
 * Capability from five values, a supported flag and lists of algorithms, fragment types, hash
 * algorithms and pad modes. No state is kept between calls. A null or unmatched Function is logged
 * at warn level and raised as SecureCryptoException, so callers never get a null result.
 */
package net.cytelin.securecrypto;

import com.platform7.securecrypto.Algorithm;
import com.platform7.securecrypto.Capability;
import com.platform7.securecrypto.FragmentType;
import com.platform7.securecrypto.Function;
import com.platform7.securecrypto.HashAlgorithm;
import com.platform7.securecrypto.PadMode;
import com.platform7.securecrypto.SecureCryptoException;

import org.apache.log4j.Logger;

public class PS9000Capabilities {
	private static final Logger log = Logger.getLogger(PS9000Capabilities.class);

	public Capability getCapability(Function f) throws SecureCryptoException {
		if (f == null) {
			log.warn("Function is null");
			throw new SecureCryptoException("Function is null");
		}
		
		// Every branch below either assigns c or throws, so c is always set when it is returned.
		Capability c;
		// BUILD_ENCIPHER is the one function reported as unsupported, and its four lists are null
		// rather than empty, so code reading the lists must check the flag first.
		if (f.equals(Function.BUILD_ENCIPHER)) {
			// Not supported by this secure module
			c = new Capability(false, null, null, null, null);
		} else if (f.equals(Function.BUILD_HASH)) {
			// Hashing takes no algorithm but accepts the ten fragment types, the same list used by
			// CREATE_REAL_MULTOS_KTU and TRANSLATE_MULTOS_KTU, with SHA1 or MULTOS4 as the hash.
			c = new Capability(true, 
					new Algorithm[] {}, 
					new FragmentType[] { FragmentType.WHOLE, FragmentType.KEY1, FragmentType.KEY2, FragmentType.P, FragmentType.Q, FragmentType.DP, FragmentType.DQ, FragmentType.U, FragmentType.PIN, FragmentType.PIN_0 },
					new HashAlgorithm[] { HashAlgorithm.SHA1, HashAlgorithm.MULTOS4 }, 
					new PadMode[] {});
		} else if (f.equals(Function.CALCULATE_KEY_CHECK_VALUE)) {
			// Key check values, like CIPHER_IMAGE, EXPORT_ENCIPHERED_KEY, GENERATE_DERIVED_KEY,
			// RE_ENCIPHER_DATA and IMPORT_ENCIPHERED_KEY, allow only DES1E, DES2EDE and DES3EDE.
			c = new Capability(true, 
					new Algorithm[] {Algorithm.DES1E, Algorithm.DES2EDE, Algorithm.DES3EDE}, 
					new FragmentType[] {}, 
					new HashAlgorithm[] {}, 
					new PadMode[] {});
		} else if (f.equals(Function.CIPHER_IMAGE)) {
			c = new Capability(true,
					new Algorithm[] {Algorithm.DES1E, Algorithm.DES2EDE, Algorithm.DES3EDE}, 
					new FragmentType[] {}, 
					new HashAlgorithm[] {}, 
					new PadMode[] {});
		} else if (f.equals(Function.CREATE_REAL_MULTOS_KTU)) {
			// The four RSA algorithms combined with the full ten-entry fragment list.
			c = new Capability(true,
					new Algorithm[] {Algorithm.RSA, Algorithm.RSA_MODEXP, Algorithm.RSA_ALL, Algorithm.RSA_CRT}, 
					new FragmentType[] { FragmentType.WHOLE, FragmentType.KEY1, FragmentType.KEY2, FragmentType.P, FragmentType.Q, FragmentType.DP, FragmentType.DQ, FragmentType.U, FragmentType.PIN, FragmentType.PIN_0 },
					new HashAlgorithm[] {}, 
					new PadMode[] {});
		} else if (f.equals(Function.EXPORT_ENCIPHERED_KEY)) {
			c = new Capability(true,
					new Algorithm[] {Algorithm.DES1E, Algorithm.DES2EDE, Algorithm.DES3EDE}, 
					new FragmentType[] {}, 
					new HashAlgorithm[] {}, 
					new PadMode[] {});
		} else if (f.equals(Function.EXTRACT_PUBLIC_KEY)) {
			c = new Capability(true, 
					new Algorithm[] {Algorithm.RSA, Algorithm.RSA_MODEXP, Algorithm.RSA_ALL, Algorithm.RSA_CRT},
					new FragmentType[] {}, 
					new HashAlgorithm[] {}, 
					new PadMode[] {});
		} else if (f.equals(Function.GENERATE_DERIVED_KEY)) {
			c = new Capability(true,
					new Algorithm[] {Algorithm.DES1E, Algorithm.DES2EDE, Algorithm.DES3EDE}, 
					new FragmentType[] {}, 
					new HashAlgorithm[] {}, 
					new PadMode[] {});
		} else if (f.equals(Function.GENERATE_KEY)) {
			// Key generation adds DES2DDD to the DES set and lists RSA_ALL, RSA_MODEXP and RSA_CRT
			// but not plain RSA.
			c = new Capability(true, 
					new Algorithm[] {Algorithm.DES1E, Algorithm.DES2EDE, Algorithm.DES2DDD, Algorithm.DES3EDE, Algorithm.RSA_ALL, Algorithm.RSA_MODEXP, Algorithm.RSA_CRT}, 
					new FragmentType[] {}, 
					new HashAlgorithm[] {}, 
					new PadMode[] {});
		} else if (f.equals(Function.GENERATE_RANDOM)) {
			// GENERATE_RANDOM, GET_AVAILABILITY and GET_CAPABILITY are each reported as supported
			// with every list empty.
			c = new Capability(true, 
					new Algorithm[] {}, 
					new FragmentType[] {}, 
					new HashAlgorithm[] {}, 
					new PadMode[] {});
		} else if (f.equals(Function.GET_AVAILABILITY)) {
			c = new Capability(true, 
					new Algorithm[] {}, 
					new FragmentType[] {}, 
					new HashAlgorithm[] {}, 
					new PadMode[] {});
		} else if (f.equals(Function.GET_CAPABILITY)) {
			c = new Capability(true, 
					new Algorithm[] {}, 
					new FragmentType[] {}, 
					new HashAlgorithm[] {}, 
					new PadMode[] {});
		} else if (f.equals(Function.RE_ENCIPHER_DATA)) {
			c = new Capability(true,
					new Algorithm[] {Algorithm.DES1E, Algorithm.DES2EDE, Algorithm.DES3EDE}, 
					new FragmentType[] {}, 
					new HashAlgorithm[] {}, 
					new PadMode[] {});		
		} else if (f.equals(Function.IMPORT_ENCIPHERED_KEY)) {
			c = new Capability(true,
					new Algorithm[] {Algorithm.DES1E, Algorithm.DES2EDE, Algorithm.DES3EDE}, 
					new FragmentType[] {}, 
					new HashAlgorithm[] {}, 
					new PadMode[] {});		
		} else if (f.equals(Function.IMPORT_NATIVE_KEY)) {
			// Native import has the widest algorithm list, ten entries, and is the only branch
			// that accepts DES1D and DES2EEE.
			c = new Capability(true,
					new Algorithm[] {Algorithm.DES1E, Algorithm.DES1D, Algorithm.DES2EDE, Algorithm.DES2EEE, Algorithm.DES2DDD, Algorithm.DES3EDE, Algorithm.RSA, Algorithm.RSA_ALL, Algorithm.RSA_MODEXP, Algorithm.RSA_CRT}, 
					new FragmentType[] {}, 
					new HashAlgorithm[] {}, 
					new PadMode[] {});	
		} else if (f.equals(Function.SIGN_MESSAGE)) {
			// Signing and verification share the same lists: the four RSA algorithms, NO_HASH,
			// SHA1 or MD5, and NoPadding or PKCS1; these two are the only branches that name pad
			// modes.
			c = new Capability(true,
					new Algorithm[] {Algorithm.RSA, Algorithm.RSA_MODEXP, Algorithm.RSA_ALL, Algorithm.RSA_CRT}, 
					new FragmentType[] {}, 
					new HashAlgorithm[] {HashAlgorithm.NO_HASH, HashAlgorithm.SHA1, HashAlgorithm.MD5}, 
					new PadMode[] {PadMode.NoPadding, PadMode.PKCS1});	
		} else if (f.equals(Function.TRANSLATE_MULTOS_KTU)) {
			// Translation accepts DES2DDD besides the three usual DES algorithms, together with
			// the full fragment list.
			c = new Capability(true,
					new Algorithm[] {Algorithm.DES1E, Algorithm.DES2EDE, Algorithm.DES2DDD, Algorithm.DES3EDE}, 
					new FragmentType[] { FragmentType.WHOLE, FragmentType.KEY1, FragmentType.KEY2, FragmentType.P, FragmentType.Q, FragmentType.DP, FragmentType.DQ, FragmentType.U, FragmentType.PIN, FragmentType.PIN_0 },
					new HashAlgorithm[] {}, 
					new PadMode[] {});				
		} else if (f.equals(Function.VERIFY_MESSAGE_SIGNATURE)) {
			c = new Capability(true,
					new Algorithm[] {Algorithm.RSA, Algorithm.RSA_MODEXP, Algorithm.RSA_ALL, Algorithm.RSA_CRT}, 
					new FragmentType[] {}, 
					new HashAlgorithm[] {HashAlgorithm.NO_HASH, HashAlgorithm.SHA1, HashAlgorithm.MD5}, 
					new PadMode[] {PadMode.NoPadding, PadMode.PKCS1});	
		} else {
			// Any Function not matched above ends here, so a new Function needs its own branch
			// before it can be reported.
			String errMsg = "Cannot get capabilities as the function is unknown: " + f;
			log.warn(errMsg);
			throw new SecureCryptoException(errMsg);
		}
		
		return c;
	}
}
