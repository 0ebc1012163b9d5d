// Stand-in for the framework's HashAlgorithm: the values this provider names.
package com.platform7.securecrypto;

public enum HashAlgorithm
{
   NO_HASH, SHA1, MD5, ISO10118_2, CBC_P0K1M8, CBC_P0K2M8, MULTOS4
}
