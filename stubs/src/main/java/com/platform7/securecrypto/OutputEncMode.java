// Stand-in for the framework's OutputEncMode: the values this provider names.
package com.platform7.securecrypto;

public enum OutputEncMode
{
   ENCRYPT_UNDER_ZPK, ENCRYPT_UNDER_LMK
}
