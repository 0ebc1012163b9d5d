// Stand-in for the framework's DerivationOption: the values this provider names.
package com.platform7.securecrypto;

public enum DerivationOption
{
   A, B
}
