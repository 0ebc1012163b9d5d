// Stand-in for the framework's CvvType: the values this provider names.
package com.platform7.securecrypto;

public enum CvvType
{
   CVV, CVV2, ICVV
}
