// Stand-in for the framework's PadMode: the values this provider names.
package com.platform7.securecrypto;

public enum PadMode
{
   NoPadding, PKCS1, L0_00
}
