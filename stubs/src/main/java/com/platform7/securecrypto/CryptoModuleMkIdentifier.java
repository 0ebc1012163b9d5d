// Stand-in for the framework's CryptoModuleMkIdentifier: matches a key's master key id against the module's.
package com.platform7.securecrypto;

import com.platform7.common.utilities.ByteArrayUtilities;

import java.nio.charset.StandardCharsets;

public class CryptoModuleMkIdentifier
{
   public enum EncodingType { HEX, BINARY }

   private final String idHex;
   private final int significantHexChars;

   /** significant counts characters of keyEncoding: hex digits for HEX, bytes for BINARY. */
   public CryptoModuleMkIdentifier( byte[] id, EncodingType idEncoding, int significant, EncodingType keyEncoding )
   {
      this.idHex = toHex( id, idEncoding );
      this.significantHexChars = keyEncoding == EncodingType.BINARY ? significant * 2 : significant;
   }

   public boolean matches( byte[] mkId, EncodingType encoding )
   {
      String other = toHex( mkId, encoding );
      return other.length() >= significantHexChars && idHex.length() >= significantHexChars
            && other.regionMatches( 0, idHex, 0, significantHexChars );
   }

   private static String toHex( byte[] id, EncodingType encoding )
   {
      return encoding == EncodingType.HEX ? new String( id, StandardCharsets.US_ASCII ).toUpperCase()
            : ByteArrayUtilities.stringify_nospaces( id );
   }
}
