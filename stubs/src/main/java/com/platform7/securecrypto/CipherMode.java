// Stand-in for the framework's CipherMode: the values this provider names.
package com.platform7.securecrypto;

public enum CipherMode
{
   ECB, CBC
}
