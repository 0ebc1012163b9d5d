// Stand-in for the framework's MultosVerifyAlgorithm: the values this provider names.
package com.platform7.securecrypto;

public enum MultosVerifyAlgorithm
{
   MULTOS3_4, MULTOS4
}
