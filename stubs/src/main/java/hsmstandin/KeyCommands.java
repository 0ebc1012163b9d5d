// The HSM stand-in's key commands: generate (A0), check value (BU), form (A4), import (A6), export (A8) and
// migrate (BW) DES keys.
package hsmstandin;

import static hsmstandin.HsmStandIn.*;

import java.security.SecureRandom;
import java.util.Map;

class KeyCommands
{
   private static final SecureRandom RANDOM = new SecureRandom();

   static void register( Map<String, HsmStandIn.Command> commands )
   {
      commands.put( "A0", in -> {
         boolean export = in.ch() == '1';
         // The three-character key type is read and dropped here and in the commands below, so
         // every key sits under one LMK; a payShield picks the LMK pair and variant from the key
         // type.
         in.text( 3 );
         byte[] key = new byte[8 * ("ZUT".indexOf( in.ch() ) + 1)];
         RANDOM.nextBytes( key );
         oddParity( key );
         return reply( underLmk( key ), export ? underLmk( key, clearKey( in.key() ) ) : "", check( key ) );
      } );
      commands.put( "BU", in -> {
         in.text( 3 );
         return reply( hex( kcv( clearKey( in.key() ) ) ) );
      } );
      commands.put( "A4", in -> {
         int n = Integer.parseInt( in.text( 1 ) );
         in.text( 4 );
         byte[] key = clearKey( in.key() );
         for( int i = 1; i < n; i++ )
         {
            byte[] component = clearKey( in.key() );
            for( int j = 0; j < key.length; j++ ) key[j] ^= component[j];
         }
         return reply( underLmk( key ), check( key ) );
      } );
      commands.put( "A6", in -> {
         in.text( 3 );
         byte[] zmk = clearKey( in.key() );
         byte[] key = clearKey( in.key(), zmk );
         return reply( underLmk( key ), check( key ) );
      } );
      commands.put( "A8", in -> {
         in.text( 3 );
         byte[] zmk = clearKey( in.key() );
         byte[] key = clearKey( in.key() );
         return reply( underLmk( key, zmk ), check( key ) );
      } );
      commands.put( "BW", in -> {
         in.text( 3 );
         return reply( underLmk( clearKey( in.key(), OLD_LMK ) ) );
      } );
   }

   private static String check( byte[] key ) throws Exception { return hex( kcv( key ) ).substring( 0, 6 ); }
}
