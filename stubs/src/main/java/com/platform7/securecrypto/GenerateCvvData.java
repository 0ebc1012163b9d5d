// Stand-in for the framework's GenerateCvvData: the card data a CVV is computed over.
package com.platform7.securecrypto;

public class GenerateCvvData
{
   private final CvvType cvvType;
   private final String expiry;
   private final String serviceCode;

   public GenerateCvvData( CvvType cvvType, String expiry, String serviceCode )
   {
      this.cvvType = cvvType;
      this.expiry = expiry;
      this.serviceCode = serviceCode;
   }

   public String getExpiry() { return expiry; }

   /** The service code sent to the device: the card's own for a CVV, the fixed one for CVV2. */
   public String getDeviceServiceCode() { return cvvType.getServiceCode() == null ? serviceCode : cvvType.getServiceCode(); }
}
