// Stand-in for the framework's VerifyAlgorithm: the values this provider names.
package com.platform7.securecrypto;

public enum VerifyAlgorithm
{
}
