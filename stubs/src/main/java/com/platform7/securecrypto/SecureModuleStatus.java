// Stand-in for the framework's SecureModuleStatus: what a secure module reports of itself.
package com.platform7.securecrypto;

public interface SecureModuleStatus
{
}
