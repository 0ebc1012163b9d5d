// Stand-in for the framework's PrimeStrength: the values this provider names.
package com.platform7.securecrypto;

public enum PrimeStrength
{
   STANDARD, STRONG
}
