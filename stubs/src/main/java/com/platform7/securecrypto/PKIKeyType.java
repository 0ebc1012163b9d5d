// Stand-in for the framework's PKIKeyType: the values this provider names.
package com.platform7.securecrypto;

public enum PKIKeyType
{
   SIGNATURE_ONLY
}
