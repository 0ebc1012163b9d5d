// Stand-in for the framework's RsaKeyType: the values this provider names.
package com.platform7.securecrypto;

public enum RsaKeyType
{
   CRT, MODEXP
}
