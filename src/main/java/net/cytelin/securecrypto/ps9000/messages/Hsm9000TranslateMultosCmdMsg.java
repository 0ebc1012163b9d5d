package net.cytelin.securecrypto.ps9000.messages;

import com.platform7.common.utilities.ByteArrayUtilities;
import com.platform7.hsm.HsmCommandMessage;

/**
 * KT: translates a MULTOS pseudo-KTU from under a KEK to under the card public key. Fields: the
 * KEK, the version flag, the pseudo-KTU, the card key certificate, the TKCK public key's MAC
 * (8 hex) and its DER encoding; the binary ones as binary fields.
 */
public class Hsm9000TranslateMultosCmdMsg extends HsmCommandMessage
{
   public Hsm9000TranslateMultosCmdMsg( byte[] kek, byte versionFlag, byte[] pseudoKtu, byte[] cardKeyCertificate, byte[] tkckMac, byte[] tkckDer, int lmkSet )
   {
      super( "KT", Hsm9000MsgEncryptionRspMsg.class );
      // The KEK bytes and the version flag go as they are, not as binary fields.
      add( kek );
      add( new byte[] { versionFlag } );
      addData( pseudoKtu );
      addData( cardKeyCertificate );
      // The MAC goes as hex, so 4 bytes give the 8 digits; the DER key then follows as a binary
      // field.
      add( ByteArrayUtilities.stringify_nospaces( tkckMac ) );
      addData( tkckDer );
      addLmk( lmkSet );
   }
}
