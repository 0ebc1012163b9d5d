// Stand-in for the framework's FragmentType: the values this provider names.
package com.platform7.securecrypto;

public enum FragmentType
{
   WHOLE, KEY1, KEY2, P, Q, DP, DQ, U, PIN, PIN_0
}
