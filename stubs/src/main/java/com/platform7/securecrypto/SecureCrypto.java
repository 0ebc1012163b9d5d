// Stand-in for the framework's SecureCrypto: the public calls of a secure module, each handed on to its provider.
package com.platform7.securecrypto;

import com.platform7.hsm.HsmResponseMessage;

public abstract class SecureCrypto
{
   private final String hsmType;

   protected SecureCrypto( String hsmType, HsmConnectionParams connectionParams, CryptoModuleMkIdentifier mkIdentifier )
   {
      this.hsmType = hsmType;
   }

   public abstract String getSmType();

   protected abstract CryptoModuleMkIdentifier getMkIdentifier() throws SecureCryptoException;

   protected void checkResponseClass( Class<?> expected, HsmResponseMessage response ) throws SecureCryptoException
   {
      if( !expected.isInstance( response ) )
         throw new SecureCryptoException( hsmType + " answered " + (response == null ? null : response.getClass().getSimpleName())
               + " where " + expected.getSimpleName() + " was expected" );
   }

   protected boolean isUseStrongPrimes( PrimeStrength primeStrength )
   {
      return primeStrength == PrimeStrength.STRONG;
   }

   public abstract KeyAndCheckValue formSymmetricKeyFromComponents( String[] components, RefinedKeyUsage rku ) throws SecureCryptoException;

   public abstract ProtectedKey generateKey( KeyUsage[] keyUsage, RefinedKeyUsage rku, String smType, byte[] mkIdentifier ) throws SecureCryptoException;

   public abstract byte[] translateRSAPrivateKey( byte[] privateKeyBytes ) throws SecureCryptoException;

   public abstract boolean isThisHsmCanBuildSecureImage( FragmentSetArray fragSetArray ) throws SecureCryptoException;

   public abstract byte[] buildSecureImage( byte[] image, ProtectedKey key, CipherMode mode, byte[] iv, FragmentSetArray fragSet ) throws SecureCryptoException;

   protected abstract ProtectedKey doGenerateDerivedKey( byte[] image, ProtectedKey masterKey, CipherMode mode, byte[] iv ) throws SecureCryptoException;

   protected abstract byte[] doCalculateKeyCheckValue( ProtectedKey key ) throws SecureCryptoException;

   protected abstract byte[] doCipherImage( byte[] image, EncDec encDec, ProtectedKey key, CipherMode mode, byte[] iv ) throws SecureCryptoException;

   protected abstract byte[] doCipherImage( byte[] image, EncDec encDec, Key key ) throws SecureCryptoException;

   protected abstract ProtectedKey doGenerateKey( KeyUsage[] keyUsage, int keySize ) throws SecureCryptoException;

   protected abstract byte[] doBuildHash( byte[] image, FragmentSetArray fragSetArray, HashParams hashParams ) throws SecureCryptoException;

   protected abstract boolean doVerifyMessageSignature( byte[] message, HashParams hashParams, PadMode padMode, AuthenticKey key, byte[] signature ) throws SecureCryptoException;

   protected abstract byte[] doCreateRealMultosKTU( byte[] image, FragmentSetArray fragSetArray, AuthenticKey tkckPk, byte[] cardCertificate,
         MultosVerifyAlgorithm multosVerifyAlgorithm, AuthenticKey hashModulus ) throws SecureCryptoException;

   protected abstract ProtectedKey doImportEncipheredKey( byte[] data, ProtectedKey masterKey ) throws SecureCryptoException;

   protected abstract byte[] doExportEncipheredKey( ProtectedKey keyEncipheringKey, ProtectedKey keyForEncipherment ) throws SecureCryptoException;

   protected abstract byte[] doTranslateMultosKtu( byte[] pseudoKtu, ProtectedKey kek, AuthenticKey tkckPk, byte[] cardKeyCertificate,
         MultosVerifyAlgorithm multosVerifyAlgorithm, AuthenticKey hashModulus ) throws SecureCryptoException;

   public byte[] calculateKeyCheckValue( ProtectedKey key ) throws SecureCryptoException
   {
      return doCalculateKeyCheckValue( key );
   }

   public byte[] cipherImage( byte[] image, EncDec encDec, ProtectedKey key, CipherMode mode, byte[] iv ) throws SecureCryptoException
   {
      return doCipherImage( image, encDec, key, mode, iv );
   }

   public byte[] cipherImage( byte[] image, EncDec encDec, Key key ) throws SecureCryptoException
   {
      return doCipherImage( image, encDec, key );
   }

   public ProtectedKey generateKey( KeyUsage[] keyUsage, int keySize ) throws SecureCryptoException
   {
      return doGenerateKey( keyUsage, keySize );
   }

   public byte[] buildHash( byte[] image, FragmentSetArray fragSetArray, HashParams hashParams ) throws SecureCryptoException
   {
      return doBuildHash( image, fragSetArray, hashParams );
   }

   public boolean verifyMessageSignature( byte[] message, HashParams hashParams, PadMode padMode, AuthenticKey key, byte[] signature ) throws SecureCryptoException
   {
      return doVerifyMessageSignature( message, hashParams, padMode, key, signature );
   }

   public byte[] createRealMultosKTU( byte[] image, FragmentSetArray fragSetArray, AuthenticKey tkckPk, byte[] cardCertificate,
         MultosVerifyAlgorithm multosVerifyAlgorithm, AuthenticKey hashModulus ) throws SecureCryptoException
   {
      return doCreateRealMultosKTU( image, fragSetArray, tkckPk, cardCertificate, multosVerifyAlgorithm, hashModulus );
   }

   public ProtectedKey generateDerivedKey( byte[] image, ProtectedKey masterKey, CipherMode mode, byte[] iv ) throws SecureCryptoException
   {
      return doGenerateDerivedKey( image, masterKey, mode, iv );
   }

   public ProtectedKey importEncipheredKey( byte[] data, ProtectedKey masterKey ) throws SecureCryptoException
   {
      return doImportEncipheredKey( data, masterKey );
   }

   public byte[] exportEncipheredKey( ProtectedKey keyEncipheringKey, ProtectedKey keyForEncipherment ) throws SecureCryptoException
   {
      return doExportEncipheredKey( keyEncipheringKey, keyForEncipherment );
   }

   public byte[] translateMultosKtu( byte[] pseudoKtu, ProtectedKey kek, AuthenticKey tkckPk, byte[] cardKeyCertificate,
         MultosVerifyAlgorithm multosVerifyAlgorithm, AuthenticKey hashModulus ) throws SecureCryptoException
   {
      return doTranslateMultosKtu( pseudoKtu, kek, tkckPk, cardKeyCertificate, multosVerifyAlgorithm, hashModulus );
   }
}
