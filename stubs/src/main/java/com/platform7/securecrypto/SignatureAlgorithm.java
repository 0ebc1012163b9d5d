// Stand-in for the framework's SignatureAlgorithm: the values this provider names.
package com.platform7.securecrypto;

public enum SignatureAlgorithm
{
   RSA
}
