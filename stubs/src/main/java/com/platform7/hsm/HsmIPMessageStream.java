// Stand-in for the framework's HsmIPMessageStream: sends commands to an HSM over TCP, each framed by a 2-byte length.
package com.platform7.hsm;

import com.platform7.securecrypto.HsmConnectionParams;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class HsmIPMessageStream implements HsmMessageTransfer
{
   private static final Logger log = Logger.getLogger( HsmIPMessageStream.class );

   private final HsmConnectionParams params;
   private boolean logConnectFails;
   private volatile boolean busy;
   private Socket socket;

   public HsmIPMessageStream( HsmConnectionParams params ) { this.params = params; }

   public void setLogConnectFails( Boolean logConnectFails ) { this.logConnectFails = Boolean.TRUE.equals( logConnectFails ); }

   public synchronized void open() throws IOException
   {
      try
      {
         socket = new Socket( params.getIp(), params.getPort() );
      }
      catch( IOException x )
      {
         if( logConnectFails ) log.warn( "Cannot connect to " + params.getIp() + ":" + params.getPort(), x );
         throw x;
      }
   }

   public synchronized boolean isOpen() { return socket != null && !socket.isClosed(); }

   public boolean isBusy() { return busy; }

   public synchronized void close()
   {
      try
      {
         if( socket != null ) socket.close();
      }
      catch( IOException x )
      {
         log.warn( "Cannot close HSM connection", x );
      }
   }

   public synchronized HsmResponseMessage hsmRequest( HsmCommandMessage cmd ) throws IOException, HsmException
   {
      if( !isOpen() ) throw new IOException( "HSM connection is not open" );
      busy = true;
      byte[] reply;
      try
      {
         byte[] request = cmd.getBytes();
         DataOutputStream out = new DataOutputStream( socket.getOutputStream() );
         out.writeShort( request.length );
         out.write( request );
         out.flush();
         DataInputStream in = new DataInputStream( socket.getInputStream() );
         reply = new byte[in.readUnsignedShort()];
         in.readFully( reply );
      }
      finally
      {
         busy = false;
      }
      String head = cmd.getHeader();
      String code = cmd.getCode();
      String expected = head + code.charAt( 0 ) + (char) (code.charAt( 1 ) + 1);
      String text = new String( reply, StandardCharsets.US_ASCII );
      if( !text.startsWith( expected ) || text.length() < expected.length() + 2 )
         throw new HsmException( "Unexpected reply to " + code, text, null );
      String errorCode = text.substring( expected.length(), expected.length() + 2 );
      if( !"00".equals( errorCode ) ) throw new HsmException( "HSM error on " + code, "error code " + errorCode, null );
      try
      {
         return cmd.getResponseClass().getConstructor( byte[].class ).newInstance( (Object) Arrays.copyOfRange( reply, head.length(), reply.length ) );
      }
      catch( InvocationTargetException x )
      {
         throw new HsmException( "Cannot read reply to " + code, text, x.getCause() );
      }
      catch( ReflectiveOperationException x )
      {
         throw new HsmException( "No reply class for " + code, cmd.getResponseClass().getName(), x );
      }
   }
}
