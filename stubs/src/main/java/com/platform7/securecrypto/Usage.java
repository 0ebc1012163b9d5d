// Stand-in for the framework's Usage: the values this provider names.
package com.platform7.securecrypto;

public enum Usage
{
   ENCIPHER, MAC, KEY_ENCIPHER, PIN, CVV, DERIVE, SIGN, VERIFY
}
