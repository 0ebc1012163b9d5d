// Stand-in for the framework's PINBlockFormat: the values this provider names.
package com.platform7.securecrypto;

public enum PINBlockFormat
{
   ISO_0, ISO_1, ISO_3
}
