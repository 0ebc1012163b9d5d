// Stand-in for the framework's HsmException: the HSM answered with an error code, or an answer that cannot be read.
package com.platform7.hsm;

public class HsmException extends Exception
{
   private final String extendedMsg;

   public HsmException( String msg, String extendedMsg, Throwable cause )
   {
      super( msg + ": " + extendedMsg, cause );
      this.extendedMsg = extendedMsg;
   }

   public String getExtendedMsg() { return extendedMsg; }
}
