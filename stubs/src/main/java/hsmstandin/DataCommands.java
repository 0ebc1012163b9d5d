// The HSM stand-in's data commands: encipher, decipher and re-encipher data, MAC and hash.
package hsmstandin;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

class DataCommands
{
   static void register( Map<String, HsmStandIn.Command> commands )
   {
      commands.put( "M0", in -> HsmStandIn.data( new KeyFields( in ).des( true, in.data() ) ) );
      commands.put( "M2", in -> HsmStandIn.data( new KeyFields( in ).des( false, in.data() ) ) );
      commands.put( "M4", in ->
      {
         KeyFields from = new KeyFields( in ), to = new KeyFields( in );
         return HsmStandIn.data( to.des( true, from.des( false, in.data() ) ) );
      } );
      commands.put( "M6", in ->
      {
         boolean singleDes = in.ch() == '1';
         in.text( 3 );
         byte[] key = HsmStandIn.clearKey( in.key() ), iv = in.hex( 16 ), data = in.data();
         byte[] cbc = HsmStandIn.des( true, singleDes ? Arrays.copyOf( key, 8 ) : key, Arrays.copyOf( data, (data.length + 7) / 8 * 8 ), iv );
         return HsmStandIn.reply( HsmStandIn.hex( Arrays.copyOfRange( cbc, cbc.length - 8, cbc.length ) ) );
      } );
      commands.put( "GM", in ->
      {
         switch( in.text( 2 ) )
         {
            case "01": return MessageDigest.getInstance( "SHA-1" ).digest( in.data() );
            case "02": return MessageDigest.getInstance( "MD5" ).digest( in.data() );
            case "03": return mdc2( in.data() );
            default: throw new HsmStandIn.Refused( "05", "Unknown hash identifier" );
         }
      } );
   }

   /** A key's fields: mode flag (0 ECB, 1 CBC), key type code, key under the LMK, and the IV for CBC. */
   static class KeyFields
   {
      final byte[] key, iv;

      KeyFields( Fields in ) throws Exception
      {
         boolean cbc = in.ch() == '1';
         // The key type code is skipped, not checked as a payShield checks it, so any key decrypts
         // under the bare LMK.
         in.text( 3 );
         key = HsmStandIn.clearKey( in.key() );
         iv = cbc ? in.hex( 16 ) : null;
      }

      byte[] des( boolean encrypt, byte[] data ) throws Exception { return HsmStandIn.des( encrypt, key, data, iv ); }
   }

   /** ISO/IEC 10118-2 MDC-2 with DES over the data zero padded to whole blocks. */
   static byte[] mdc2( byte[] data ) throws Exception
   {
      byte[] a = HsmStandIn.unhex( "5252525252525252" ), b = HsmStandIn.unhex( "2525252525252525" );
      byte[] padded = Arrays.copyOf( data, (data.length + 7) / 8 * 8 );
      for( int i = 0; i < padded.length; i += 8 )
      {
         byte[] x = Arrays.copyOfRange( padded, i, i + 8 );
         a[0] = (byte) (a[0] & 0x9F | 0x40);
         b[0] = (byte) (b[0] & 0x9F | 0x20);
         byte[] v = HsmStandIn.des( true, a, x, null ), w = HsmStandIn.des( true, b, x, null );
         for( int j = 0; j < 8; j++ )
         {
            a[j] = (byte) ((j < 4 ? v[j] : w[j]) ^ x[j]);
            b[j] = (byte) ((j < 4 ? w[j] : v[j]) ^ x[j]);
         }
      }
      return HsmStandIn.reply( a, b );
   }
}
