// Stand-in for the framework's SecureCryptoModuleException: a call the module cannot serve.
package com.platform7.securecrypto;

public class SecureCryptoModuleException extends SecureCryptoException
{
   public SecureCryptoModuleException( String msg ) { super( msg ); }
}
