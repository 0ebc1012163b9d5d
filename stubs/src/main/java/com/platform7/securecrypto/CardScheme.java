// Stand-in for the framework's CardScheme: the values this provider names.
package com.platform7.securecrypto;

public enum CardScheme
{
   VISA, MASTERCARD
}
