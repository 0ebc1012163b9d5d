// The HSM stand-in's key commands.
package hsmstandin;

import java.util.Map;

class KeyCommands
{
   static void register( Map<String, HsmStandIn.Command> commands )
   {
   }
}
