/*
 * Links requests sent through MsgManager to the replies that arrive in onMessage, and keeps the
 * remote session state. A blocking sender puts its token into pendingResponses with a null value,
 * sends the envelope, then polls the map every 100 ms until onMessage stores the parsed reply
 * under that token or maxWaitCount polls pass. Replies are recognised by their token prefix, while
 * other messages are dispatched by Type, where GetShareHost6Client fills the session fields. The
 * "ClientInit" key follows the same pattern with the strings "1" or "0" as values. Async variants
 * run the blocking wait on a CompletableFuture pool thread and hand the RemoteMsgBack to the
 * caller's BiConsumer.
 */
package pub.dat.android.sys;

import android.util.Log;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import pub.dat.android.message.MsgManager;
import pub.dat.android.util.UtilJson;
import pub.dat.android.util.UtilString;

public class RemoteClient {
    public static String logTag = "RemoteClient";

    /**
     * refreshTokens appends a random hash to these prefixes, so after a refresh, replies to tokens
     * made with the older, shorter prefix generally no longer match.
     */
    public static String wsdcTokenPrefix = "ClientWSDC";
    public static String p2pTokenPrefix = "P2PClient";

    //---- session info
    public static boolean connected;
    public static String session = "";
    public static String uLocal = "";
    public static String uRemote = "";
    public static String clientId1 = "";
    public static String clientId2 = "";
    public static String uName    = "";
    public static String source = "";

    /**
     * 180 polls of 100 ms give a wait of about 18 seconds before a blocking call reports a
     * timeout.
     */
    public static int maxWaitCount = 180;    // polls of 100ms each
    // written by the socket thread and read by the waiting pool threads
    public static Map pendingResponses = Collections.synchronizedMap(new HashMap());


    @NotProguard
    public static class CheckHostMsg {
        public String tag = "";
    }

    @NotProguard
    public static class WSDCMsgJson{
        public String Session = "";
        public String Code = "";
        public String Token = "";
        public String ClientID1 = "";
        public String ClientID2 = "";
        public String ClientIDRemote = "";
        public String IsProcessOnBridge = "";
        /**
         * Holds a BlankMsg until a sender replaces it with the request payload.
         */
        public Object Data = new BlankMsg();
    }

    @NotProguard
    public static class BlankMsg{
        public String m = "";
    }

    @NotProguard
    public static class SessionMsg{
        public String Session = "";

        public SessionMsg(){}

        public SessionMsg(String session){
            this.Session = session;
        }
    }

    @NotProguard
    public static class GetHttpAccessRootInfo{
        public int IsLan = 0;
        public int IsPorter = 0;
    }

    @NotProguard
    public static class ClientInitJson {
        public String Id_user = "";
        public String Hostname = "";
        public String Hosttag = "";
        public String Hostpassword = "";
    }

    @NotProguard
    public static class RemoteUploadStatus {
        public String Session = "";
        public String IsProcessOnBridge = "YES";
    }

    @NotProguard
    public static class WaitRemoteReceiveFilesCancelJson {
        public String Session = "";
    }

    @NotProguard
    public static class CallHttpInfo {
        public String URL = "";
        public int Timeout = 0;
    }

    @NotProguard
    public static class MsgResetRemoteUpload {
        public String Session = "";
    }

    @NotProguard
    public static class RemoteMsgBack{
        /**
         * 1 means a reply arrived and ResultData holds its parsed ReadContext, -1 means the wait
         * timed out, -2 means the waiting thread was interrupted.
         */
        public int ResultTag = 0;
        public Object ResultData = null;
    }

    public static void onMessage(String message){
        //build a structure for possible data from host
        DocumentContext m = JsonPath.parse(message);

        // Figure out type
        String type = UtilJson.getString(m, "$.Type");
        String token = UtilJson.getString(m, "$.Token");

        // Token replies are checked before Type, so a message whose token carries either prefix
        // never reaches the switch below, even if nobody waits for it.
        if(handleTokenMessage(message, token, m, wsdcTokenPrefix)) {
            return;
        }

        if(handleTokenMessage(message, token, m, p2pTokenPrefix)) {
            return;
        }

        switch(type){
            case "GetShareHost6Client":
                // Is connected
                int connectResult = UtilJson.getInt(m,"$.Msg.Result");
                // Any result other than 1 leaves the session fields untouched and wakes
                // initClientBlocking with "0".
                if(connectResult == 1){
                    connected = true;
                } else {
                    Log.e(logTag, "Invalid Login");
                    pendingResponses.put("ClientInit", "0");
                    break;
                }

                // update global session vars
                uLocal = UtilJson.getString(m, "$.Msg.ulocal");
                uRemote = UtilJson.getString(m,"$.Msg.uremote");
                clientId1 = UtilJson.getString(m,"$.Msg.ClientID1");
                clientId2 = UtilJson.getString(m,"$.Msg.ClientID2");
                uName = UtilJson.getString(m,"$.Msg.uname");
                source = UtilJson.getString(m,"$.Msg.source");

                // Joined with "|" so restoreSession can split it back; ClientID1 "a" and ClientID2
                // "b" give "a|b".
                session = clientId1 + "|" + clientId2;
                Log.i(logTag, session);

                // Written last, so a thread polling initClientBlocking sees the session fields
                // already set when it wakes.
                pendingResponses.put("ClientInit", "1");

                break;

            case "P2PConFailed":
                pendingResponses.put("ClientInit", "0");
                break;

            default:
                Log.e(logTag, "Not Processed Msg "+" - RemoteClient - Type : "+type);
                break;
        }
    }


    public static String getClientIdRemote(){
        return pickId(clientId1, clientId2);
    }

    /**
     * Returns whichever id is not the current user's: with id1 "a", id2 "b" and own clientId "a"
     * the result is "b". Otherwise it returns id1, even when neither id matches.
     */
    public static String pickId(String id1, String id2) {
        String id = id1;
        if(id1.equals(SysConfig.currentUser.clientId)){
            id = id2;
        }
        return id;
    }

    /**
     * Returns true for every token that starts with the prefix, which consumes the message. The
     * reply is stored only if its token is still a key, so a reply that arrives after the waiter
     * timed out and removed its key is dropped.
     */
    public static boolean handleTokenMessage(String message, String token, ReadContext ctx, String tokenPrefix) {
        int prefixLen = tokenPrefix.length();
        if(token.length() >= prefixLen){
            String tokenSub = token.substring(0, prefixLen);
            if(!tokenSub.equals(tokenPrefix)) {
                return false;
            }
        } else {
            return false;
        }

        if(pendingResponses.containsKey(token)) {
            pendingResponses.put(token, ctx);
        }

        return true;
    }


    public static void refreshTokens(){
        wsdcTokenPrefix += UtilString.randomUuidHash();
        p2pTokenPrefix += UtilString.randomUuidHash();
    }

    public static SessionMsg newSession(){
        return new SessionMsg(RemoteClient.session);
    }

    // send p2p messages through MsgManager
    public static void sendP2PMsg(String code, Object data, boolean async, BiConsumer callBack){

        // Unlike sendWsdcMsg there is no connected check here, so this also sends before a session
        // exists.
        WSDCMsgJson _msg = new WSDCMsgJson();

        String token = p2pTokenPrefix + UtilString.randomUuid();

        _msg.Session = RemoteClient.session;
        _msg.Code = code;
        _msg.Token = token;
        _msg.ClientID1 = RemoteClient.clientId1;
        _msg.ClientID2 = RemoteClient.clientId2;
        _msg.ClientIDRemote = RemoteClient.getClientIdRemote();
        _msg.IsProcessOnBridge = "-";
        _msg.Data = data;

        // The non-async path never registers its token, so any reply is consumed by
        // handleTokenMessage and dropped.
        if(!async){
            MsgManager.sendEnvelope("P2PClientControl", _msg);

        } else {
            // The callback receives the RemoteMsgBack, or the exception if the wait threw, on a
            // common-pool thread rather than the caller's thread.
            CompletableFuture.supplyAsync(() -> {
                return sendP2PAndWait(token, _msg);
            }).whenComplete(callBack);

        }



    }

    // send through MsgManager
    public static void sendWsdcMsg(String code, Object data, boolean async, boolean isProcessOnBridge, BiConsumer callBack){
        // When not connected the method returns without sending or calling callBack, so an async
        // caller gets no completion at all.
        if(!connected) {
            return;
        }

        String processOnBridge = "YES";
        if(!isProcessOnBridge){
            processOnBridge = "NO";
        }

        WSDCMsgJson _msg = new WSDCMsgJson();


        String token = wsdcTokenPrefix + UtilString.randomUuid();

        _msg.Session = RemoteClient.session;
        _msg.Code = code;
        _msg.Token = token;
        _msg.ClientID1 = RemoteClient.clientId1;
        _msg.ClientID2 = RemoteClient.clientId2;
        _msg.ClientIDRemote = RemoteClient.getClientIdRemote();
        _msg.IsProcessOnBridge = processOnBridge;
        _msg.Data = data;

        if(!async){
            MsgManager.sendEnvelope("WSDC", _msg);

        } else {
            CompletableFuture.supplyAsync(() -> {
                return sendWsdcAndWait(token, _msg);
            }).whenComplete(callBack);

        }



    }

    public static void sendWsdcYes(String code, Object data, boolean async, BiConsumer callBack) {
        sendWsdcMsg(code, data, async, true, callBack);
    }

    public static void sendWsdcNo(String code, Object data, boolean async, BiConsumer callBack) {

        sendWsdcMsg(code, data, async, false, callBack);

    }


    // send clientInit message through MsgManager
    public static void sendClientInit(String hostName, String hostTag, String hostPassword){
        // Resetting the key to null first makes sure an earlier attempt's "1" or "0" is not
        // mistaken for this attempt's reply.
        pendingResponses.put("ClientInit", null);

        RemoteClient.ClientInitJson clientInitMsg = new RemoteClient.ClientInitJson();

        clientInitMsg.Id_user = String.valueOf(SysConfig.currentUser.accountId);
        clientInitMsg.Hostname = hostName;
        clientInitMsg.Hosttag = hostTag;
        clientInitMsg.Hostpassword = hostPassword;

        MsgManager.sendEnvelope("ClientInit", clientInitMsg);
    }


    public static void initClientAsync(String hostName, String hostTag, String hostPassword,
                                       BiConsumer callBack){

        CompletableFuture.supplyAsync(() -> {
            return initClientBlocking(hostName, hostTag, hostPassword);
        }).whenComplete(callBack);
    }


    // send p2p message and block the thread till response comes
    public static RemoteMsgBack sendP2PAndWait( String token, WSDCMsgJson msg){

        //-----send message
        pendingResponses.put(token, null);
        MsgManager.sendEnvelope("P2PClientControl", msg);

        RemoteMsgBack _result = new RemoteMsgBack();

        //      if null wait
        int count = 0;
        while (true) {
            count++;

            try {
                // Sleeping before the first check means even an immediate reply is seen no sooner
                // than after 100 ms.
                Thread.sleep(100L);

                Object data = pendingResponses.get(token);
                if(data != null) {
                    _result.ResultTag = 1;
                    _result.ResultData = data;

                    break;
                }

                if(count >= maxWaitCount){
                    _result.ResultTag = -1;
                    break;
                }
            } catch (InterruptedException e) {
                _result.ResultTag = -2;
                break;
            }
        }
        // Removing the token makes any later reply for it be dropped by handleTokenMessage.
        pendingResponses.remove(token);

        return _result;
    }

    // send a wsdc message and block the thread till response comes
    public static RemoteMsgBack sendWsdcAndWait( String token, WSDCMsgJson msg){

        //-----send message
        pendingResponses.put(token, null);

        MsgManager.sendEnvelope("WSDC", msg);

        RemoteMsgBack _result = new RemoteMsgBack();

        //      if null wait
        int count = 0;
        while (true) {
            count++;

            try {
                Thread.sleep(100L);

                Object data = pendingResponses.get(token);
                if(data != null) {
                    _result.ResultTag = 1;
                    _result.ResultData = data;

                    break;
                }

                if(count >= maxWaitCount){
                    _result.ResultTag = -1;
                    break;
                }
            } catch (InterruptedException e) {
                _result.ResultTag = -2;
                break;
            }
        }
        pendingResponses.remove(token);

        return _result;
    }


    /**
     * Returns "1" on login, "0" on refused login or P2PConFailed, "-1" after about 18 seconds
     * without an answer, and "-2" if interrupted. The "ClientInit" entry is left in the map
     * afterwards.
     */
    public static String initClientBlocking(String hostName, String hostTag, String hostPassword)
    {
        String result = "-1";

        sendClientInit(hostName, hostTag, hostPassword);

        //      if null wait
        int cnt = 0;
        while (true) {
            cnt++;

            try {
                Thread.sleep(100L);

                if(pendingResponses.containsKey("ClientInit")){
                    Object data = pendingResponses.get("ClientInit");
                    if(data != null) {
                        result = String.valueOf(data);

                        break;
                    }
                }


                if(cnt >= maxWaitCount){
                    break;
                }

            } catch (InterruptedException e) {
                Log.e(logTag, e.toString());
                result = "-2";

                break;
            }

        }

        return result;

    }


    public static void restoreSession(String sessionIn) {
        session = sessionIn;
        uLocal = "";
        uRemote = "";

        // If the session string splits into fewer than two parts, get(1) throws and connected
        // stays unchanged.
        List clientIds = UtilString.splitToList(sessionIn, "|");
        clientId1 = (String)clientIds.get(0);
        clientId2 = (String)clientIds.get(1);

        connected = true;
    }
}
