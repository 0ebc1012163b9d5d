// Stand-in for the framework's SecureCryptoException: a failed secure module call.
package com.platform7.securecrypto;

public class SecureCryptoException extends Exception
{
   public SecureCryptoException( String msg ) { this( msg, null, null, false ); }

   public SecureCryptoException( String msg, Throwable cause ) { this( msg, null, cause, false ); }

   public SecureCryptoException( String msg, Throwable cause, boolean communicationError ) { this( msg, null, cause, communicationError ); }

   public SecureCryptoException( String msg, String extendedMsg ) { this( msg, extendedMsg, null, false ); }

   public SecureCryptoException( String msg, String extendedMsg, Throwable cause ) { this( msg, extendedMsg, cause, false ); }

   private SecureCryptoException( String msg, String extendedMsg, Throwable cause, boolean communicationError )
   {
      super( extendedMsg == null ? msg : msg + " " + extendedMsg, cause );
   }
}
