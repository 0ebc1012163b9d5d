// The HSM stand-in's card commands.
package hsmstandin;

import java.util.Map;

class CardCommands
{
   static void register( Map<String, HsmStandIn.Command> commands )
   {
   }
}
