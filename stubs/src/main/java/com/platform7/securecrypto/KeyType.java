// Stand-in for the framework's KeyType: the values this provider names.
package com.platform7.securecrypto;

public enum KeyType
{
   PROTECTED, AUTHENTIC
}
