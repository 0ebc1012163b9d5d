// Stand-in for the framework's CvvType: the kinds of card verification value, with the service code that CVV2 uses.
package com.platform7.securecrypto;

public enum CvvType
{
   CVV( null ), CVV2( "000" );

   private final String serviceCode;

   CvvType( String serviceCode ) { this.serviceCode = serviceCode; }

   /** The service code the value is computed over, or null for the card's own. */
   public String getServiceCode() { return serviceCode; }
}
