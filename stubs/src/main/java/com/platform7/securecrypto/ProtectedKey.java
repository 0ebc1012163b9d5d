// Stand-in for the framework's ProtectedKey: a secret or private key under the module's master key.
package com.platform7.securecrypto;

public interface ProtectedKey extends Key
{
}
