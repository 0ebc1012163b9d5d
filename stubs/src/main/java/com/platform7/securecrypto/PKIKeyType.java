// Stand-in for the framework's PKIKeyType: the values this provider names.
package com.platform7.securecrypto;

public enum PKIKeyType
{
   SIGNATURE_ONLY, KEY_MANAGEMENT_ONLY, SIGNATURE_AND_KEY_MANAGEMENT
}
