/*
 * Outer wrapper sent over the WebSocket: a fixed type marker, two empty user ids, and a JsonMsg
 * payload.
 */
package pub.dat.android.message;

import pub.dat.android.sys.NotProguard;

@NotProguard
public class Envolope {
    /**
     * sendEnvelope builds one of these for each outgoing message and leaves every field except Msg
     * at its default.
     */
    public Envolope(JsonMsg inMsg)
    {
        Msg = inMsg;
    }

    public String VType = "WinContrlSet->";

    public String UUID = "";

    public String Id_user1 = "";

    public String Id_user2 = "";

    public JsonMsg Msg;

}
