// Stand-in for the framework's PINBlockFormat: the PIN block formats this provider names, with the PS9000 format codes.
package com.platform7.securecrypto;

public enum PINBlockFormat
{
   ISO_0( "01" ), ISO_1( "05" ), ISO_3( "47" );

   private final String ps9000Code;

   PINBlockFormat( String ps9000Code ) { this.ps9000Code = ps9000Code; }

   public String getPs9000Code() { return ps9000Code; }
}
