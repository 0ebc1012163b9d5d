import com.platform7.securecrypto.Function;
import com.platform7.securecrypto.HsmConnectionParams;

import net.cytelin.securecrypto.PS9000SecureCrypto;

/**
 * Connects to a payShield 9000 (or the stand-in) at the host and port given, prints its status, its LMK check value
 * and what it offers for key generation, and closes.
 */
public class PS9000Example
{
   public static void main( String[] args ) throws Exception
   {
      // Expects the host as the first argument and the port as the second; with fewer arguments
      // this throws before any connection is attempted.
      HsmConnectionParams params = new HsmConnectionParams( "PS9000", args[0], Integer.parseInt( args[1] ), 0, null, null );
      PS9000SecureCrypto crypto = new PS9000SecureCrypto( params, true );
      try
      {
         System.out.println( "Status: " + crypto.getStatus() );
         System.out.println( "LMK check value: " + crypto.getLMKCheckValue() );
         System.out.println( "Generate key: " + crypto.getCapability( Function.GENERATE_KEY, "PS9000" ) );
      }
      finally
      {
         // Runs even when a query throws, so the connection is always closed.
         crypto.close();
      }
   }
}
