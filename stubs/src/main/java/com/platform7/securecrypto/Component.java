// Stand-in for the framework's Component: the values this provider names.
package com.platform7.securecrypto;

public enum Component
{
   Complete
}
