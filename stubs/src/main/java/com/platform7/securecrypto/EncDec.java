// Stand-in for the framework's EncDec: the values this provider names.
package com.platform7.securecrypto;

public enum EncDec
{
   encrypt, decrypt
}
