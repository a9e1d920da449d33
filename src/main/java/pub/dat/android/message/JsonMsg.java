/*
 * Pairs a code string with any payload object; sendEnvelope wraps each one in an Envolope.
 */
package pub.dat.android.message;

import pub.dat.android.sys.NotProguard;

@NotProguard
public class JsonMsg {
    public String Code;
    public Object Data;

    public JsonMsg(String inCode, Object inData) {
        Code = inCode;
        Data = inData;
    }
}
