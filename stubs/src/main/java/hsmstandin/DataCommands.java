// The HSM stand-in's data commands.
package hsmstandin;

import java.util.Map;

class DataCommands
{
   static void register( Map<String, HsmStandIn.Command> commands )
   {
   }
}
