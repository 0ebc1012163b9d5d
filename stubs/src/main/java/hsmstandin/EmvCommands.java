// The HSM stand-in's emv commands.
package hsmstandin;

import java.util.Map;

class EmvCommands
{
   static void register( Map<String, HsmStandIn.Command> commands )
   {
   }
}
