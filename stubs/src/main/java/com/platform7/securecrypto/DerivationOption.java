// Stand-in for the framework's DerivationOption: the EMV card key derivation options; a name's first character is the device's option.
package com.platform7.securecrypto;

public enum DerivationOption
{
   A, B
}
