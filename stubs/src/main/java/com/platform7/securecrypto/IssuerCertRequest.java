// Stand-in for the framework's IssuerCertRequest: a new issuer key and its self-signed certificate request.
package com.platform7.securecrypto;

public class IssuerCertRequest
{
}
