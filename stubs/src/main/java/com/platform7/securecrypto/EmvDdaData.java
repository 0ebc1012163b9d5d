// Stand-in for the framework's EmvDdaData: an ICC key pair and its public key certificate.
package com.platform7.securecrypto;

public class EmvDdaData
{
}
