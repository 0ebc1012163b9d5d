// Stand-in for the framework's EmvCertificateType: the values this provider names.
package com.platform7.securecrypto;

public enum EmvCertificateType
{
   ICC_PUBLIC_KEY, ICC_PIN_ENCIPHERMENT
}
