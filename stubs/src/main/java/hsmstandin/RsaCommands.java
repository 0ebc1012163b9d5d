// The HSM stand-in's rsa commands.
package hsmstandin;

import java.util.Map;

class RsaCommands
{
   static void register( Map<String, HsmStandIn.Command> commands )
   {
   }
}
