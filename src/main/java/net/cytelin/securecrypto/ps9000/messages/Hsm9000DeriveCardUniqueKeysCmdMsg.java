package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.hsm.HsmCommandMessage;

/**
 * KD: derives card unique keys from a master key and exports them under a KEK. Fields: the
 * master key's type code, the master key, the option (A or B for the EMV card key from PAN and
 * PSN digits, C for the GlobalPlatform keys from 6 bytes of data), the derivation data as a
 * binary field, and the KEK.
 */
public class Hsm9000DeriveCardUniqueKeysCmdMsg extends HsmCommandMessage
{
   public Hsm9000DeriveCardUniqueKeysCmdMsg( String keyTypeCode, String masterKey, char option, byte[] derivationData, String kek, int lmkSet )
   {
      super( "KD", Hsm9000DeriveCardUniqueKeysRspMsg.class );
      add( keyTypeCode );
      add( masterKey );
      add( String.valueOf( option ) );
      // Only the derivation data is added with addData; the other fields are text.
      addData( derivationData );
      add( kek );
      // The KEK precedes the LMK set, which is always last.
      addLmk( lmkSet );
   }
}
