// Stand-in for the framework's table of secure module types by number.
package com.platform7.securecrypto.generickeyvalue;

public class SCISecureModules
{
   private static final String[] NAMES = { "NONE", "SOFTWARE", "RG7000", "RG8000", "PS9000" };

   public static String translate( int id )
   {
      if( id < 0 || id >= NAMES.length ) throw new IllegalArgumentException( "Unknown secure module: " + id );
      return NAMES[id];
   }
}
