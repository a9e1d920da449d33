/*
 * Receives decoded WebSocket text and dispatches it by its outer Code, then by an inner Code, and
 * replies through the same socket. Incoming Data is a string holding further JSON, so it is parsed
 * a second time. Host commands ("WSDC") are answered with sendBackToHost and peer calls
 * ("P2PCallHostFunc") with sendP2PCallbackBack. Both replies build a MsgBack whose client ids come
 * from splitting the session, wrap it in JsonMsg and Envolope, and hand the JSON to
 * WebSocketManager. Replies carry the request's token and session back, so the other side can
 * match each reply to its request. The connection callbacks keep the static isConnected flag and
 * notify the login screen.
 */
package pub.dat.android.message;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.List;

import pub.dat.android.helper.HelperFile;
import pub.dat.android.sys.Env;
import pub.dat.android.sys.NotProguard;
import pub.dat.android.sys.RemoteClient;
import pub.dat.android.sys.SysConfig;
import pub.dat.android.ui.login.LoginAccount;
import pub.dat.android.ui.share.HelperShare;
import pub.dat.android.ui.sys.HelperReceiveFile;
import pub.dat.android.util.UtilFile;
import pub.dat.android.util.UtilJson;

public class MsgManager implements IReceiveMessage{
    public static String TAG = "WormholeBridgeMessageProcesser";

    @Override
    public void onMessage(String message) {
        Log.i(TAG, "接收到的信息" + message);

        // Code and Data are both read as strings, so Data must arrive as an encoded JSON string
        // and not as a nested object.
        String code = JsonPath.read(message, "$.Code");
        String inMsg = JsonPath.read(message, "$.Data");

        switch (code) {

            // The raw Data string travels as Message.obj, and the auto-relogin flag decides
            // whether the main screen or the login screen handles it.
            case "LoginResult":

                Message msgObj = new Message();
                msgObj.obj=inMsg;

                if(LoginAccount.isAutoRelogin) {
                    SysConfig.mainActivity.mHandler.sendMessage(msgObj);
                    break;
                }
                else
                {
                    //这里是Login界面要使用的
                    SysConfig.loginActivity.loginHandler.sendMessage(msgObj);
                    break;
                }

            case "WSDC":
                handleHostMsg(inMsg);
            break;
            case "P2PCallHostFunc":
                handleTxtMsg(inMsg);
                break;
            // Peer-client traffic is passed on unparsed to RemoteClient.
            case "P2PCLIENT":
                RemoteClient.onMessage(inMsg);
                break;
            // Unknown codes are only logged, and no reply is sent.
            default:
                Log.e(TAG,"Not Processed Msg - Code : "+code);
        }

    }

    /**
     * Handles calls from a peer: Data holds a Session and a TxtMsg, and TxtMsg is itself a JSON
     * string whose Token and Msg.Code drive the reply.
     */
    public void handleTxtMsg(String inMsg)
    {
        DocumentContext ctx = JsonPath.parse(inMsg);

        String txtMsg = UtilJson.getString(ctx,"$.TxtMsg");

        String session = UtilJson.getString(ctx,"$.Session");

        String code = "";
        String msg = "";
        String token = "";

        // TxtMsg is parsed a second time because it arrives as a string inside the first document.
        DocumentContext ctxMsg = JsonPath.parse(txtMsg);
        token = UtilJson.getString(ctxMsg,"$.Token");
        txtMsg = UtilJson.getString(ctxMsg,"$.Msg");
        code= UtilJson.getString(ctxMsg,"$.Msg.Code");
        msg= UtilJson.getString(ctxMsg,"$.Msg.Msg");

        MsgManager.MsgBackData data = new MsgManager.MsgBackData();

        switch (code)
        {

            // When file access is off, the reply carries an empty string and the method returns
            // before logging. Otherwise it replies with the icon data and then logs, like any
            // other code.
            case "buildIcon2": {
                if(!Env.fileAccessEnabled)
                {
                    sendP2PCallbackBack(code,token,session,"");
                    return;
                }

                // The size and file list are read from Msg.Msg, one level deeper than the host
                // variant of buildIcon2 in handleHostMsg.
                data.data =  HelperFile.getDynaReloadData(UtilJson.getInt(ctxMsg,"$.Msg.Msg.size"),
                        UtilJson.getString(ctxMsg,"$.Msg.Msg.fileList"));
                sendP2PCallbackBack(code,token,session,data);
                //不跳出，继续执行default记录日志
            }
            // Every code other than buildIcon2 is only logged, and the peer gets no reply.
            default:
                Log.e("Not Proccessed Message",code);
                Log.e("Not Proccessed Data",msg);
        }
    }

    /**
     * Handles commands from the host: each case reads its arguments under $.Msg and replies with
     * the same code, token and session.
     */
    public void handleHostMsg(String rawMsg)
    {

        DocumentContext ctx = JsonPath.parse(rawMsg);

        String token = UtilJson.getString(ctx,"$.Token");
        String session = UtilJson.getString(ctx,"$.Session");
        String clientId1 = UtilJson.getString(ctx,"$.ClientID1");
        String clientId2 = UtilJson.getString(ctx, "$.ClientID2");
        String code = UtilJson.getString(ctx,"$.Code");

        //如果TOKEN以规定的前缀开头，说明代码这等后端调用结果，直接返回，否则作为一个普单的命令处理

        int lp = RemoteClient.wsdcTokenPrefix.length();

        // A token shorter than the prefix can never match, and this length check keeps substring
        // from throwing on it.
        if(token.length()>=lp ) {
            if (token.substring(0, lp).equals(RemoteClient.wsdcTokenPrefix)) {
                // A prefixed token is a reply to an earlier request from this side, and only a
                // token already waiting in pendingResponses gets the parsed document. Any other
                // prefixed token is dropped, and in both cases the command switch is skipped.
                if (RemoteClient.pendingResponses.containsKey(token)) {
                    RemoteClient.pendingResponses.put(token, ctx);
                }
                return;
            }
        }

        // This is the shared reply holder; cases that need a different shape build their own
        // object and send that as Data instead.
        MsgManager.MsgBackData data = new MsgManager.MsgBackData();



        switch (code) {
            case "ValidInfo":
            {

                data.data =  Env.buildValidInfo();

                sendBackToHost(code, token, session, data);
                break;
            }

            case "CheckHost": {

                // The share ctime is looked up with an empty tag.
                data.data =  HelperShare.getShareCtime("");

                sendBackToHost(code, token, session, data);
                break;

            }

            case "getFileList":{

                String folder = UtilJson.getString(ctx,"$.Msg.dir");
                String search = UtilJson.getString(ctx,"$.Msg.search");
                String filter = UtilJson.getString(ctx,"$.Msg.filter");
                String orderBy = UtilJson.getString(ctx,"$.Msg.orderBy");
                String iconLoadSize = UtilJson.getString(ctx,"$.Msg.iconLoadSize");
                int iPageIndex = UtilJson.getInt(ctx,"$.Msg.iPageIndex");
                int iPageSize = UtilJson.getInt(ctx,"$.Msg.iPageSize");
                int iProbeCount = UtilJson.getInt(ctx,"$.Msg.iProbeCount");

                // It is built before the access check, so a denied request still gets a reply,
                // with the defaults of empty strings and a probe count of 0.
                MsgManager.MsgBackData_FileList dataFileList  = new MsgManager.MsgBackData_FileList();
                if(!Env.fileAccessEnabled)
                {
                    sendBackToHost(code, token, session, dataFileList);
                    return;
                }
                HelperFile.FileListData fileListData = HelperFile.getFileList(folder,search,filter,
                        orderBy,iconLoadSize,iPageIndex,iPageSize,iProbeCount,true,true);

                dataFileList.data = fileListData.list;
                dataFileList.sResult = fileListData.sResult;
                dataFileList.sPageInfo = fileListData.sPageInfo;
                dataFileList.index = fileListData.sFileGroupInfo;
                // The probe count is echoed back from the request and not taken from the listing
                // result.
                dataFileList.iProbeCount = iProbeCount;

                sendBackToHost(code, token, session, dataFileList);
                break;

            }

            case "ClientTouch":
            {
                // The touch payload is nested inside MsgBackData, unlike the handshake, which is
                // sent as Data directly.
                MsgManager.MsgBackDataClientTouch dataClientTouch = new MsgManager.MsgBackDataClientTouch();
                dataClientTouch.UPC = SysConfig.currentUser.upc;
                // SC is always sent as 0 here, which overrides the field's default of 1.
                dataClientTouch.SC = 0;
                dataClientTouch.Local = Env.getReceivedDir();
                data.data =  dataClientTouch;
                sendBackToHost(code, token, session, data);
                break;
            }

            case "HostHandShake":
                MsgBackData_Handshake msgBackDataHandshake = new MsgBackData_Handshake();
                msgBackDataHandshake.data = SysConfig.currentUser.handshakeData;
                msgBackDataHandshake.os = "android";
                PackageManager packageManager = Env.AppContext.getPackageManager();
                // If the package lookup throws, the version code stays 0 and the handshake is
                // still sent.
                long verCode = 0;
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(
                            Env.AppContext.getPackageName(), 0);
                    verCode = packageInfo.getLongVersionCode();

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                msgBackDataHandshake.vcode = String.valueOf(verCode);
                msgBackDataHandshake.device = Build.BRAND;
                msgBackDataHandshake.osversion = Build.VERSION.RELEASE;
                msgBackDataHandshake.sdk = Build.VERSION.SDK_INT;

                sendBackToHost(code, token, session, msgBackDataHandshake);
                break;

            // getFileExtInfo and SaveLog fall out of the switch with no reply.
            case "getFileExtInfo":
                break;


            case "newFile_create": {

                if(!Env.fileAccessEnabled)
                {
                    // A denied request gets a reply whose data is still null.
                    sendBackToHost(code, token, session, data);
                    return;
                }

                UtilFile.createDirByFlag(UtilJson.getString(ctx,"$.Msg.dir"),
                        UtilJson.getString(ctx,"$.Msg.name"),
                        UtilJson.getString(ctx, "$.Msg.type"));

                data.data =  "1";

                sendBackToHost(code, token, session, data);
                break;

            }


            case "buildIcon2":{

                if(!Env.fileAccessEnabled)
                {
                    // The denied reply sends an empty string as Data, not a MsgBackData with null
                    // data.
                    sendBackToHost(code,token,session,"");
                    return;
                }

                data.data =  HelperFile.getDynaReloadData(UtilJson.getInt(ctx,"$.Msg.size"),
                        UtilJson.getString(ctx,"$.Msg.fileList"));
                sendBackToHost(code, token, session, data);
                break;

            }




            case "opFileList": {

                if(!Env.fileAccessEnabled)
                {
                    sendBackToHost(code, token, session, data);
                    return;
                }

                String filePath = UtilJson.getString(ctx, "$.Msg.path");
                UtilFile.handleFileCommand(
                        UtilJson.getString(ctx,"$.Msg.cmd"),
                        UtilJson.getString(ctx,"$.Msg.extInfo"),
                        UtilJson.getString(ctx,"$.Msg.fileList"),
                        filePath
                );

                // The reply is always "[]", whatever handleFileCommand did.
                data.data = "[]";
                sendBackToHost(code, token, session, data);
                break;

            }

            case "SaveLog": {

                break;

            }

            // This only raises a flag that HelperReceiveFile reads, and the host gets no reply.
            case "WaitRemoteReceiveFilesCancel":
            {
                HelperReceiveFile.cancelled = true;
                break;
            }


            case "WaitRemoteReceiveFiles":
            {
                // The transfer has its own session under Msg, and that session drives the reset
                // and the popup. The reply below still uses the outer session of this request.
                String uuid = UtilJson.getString(ctx,"$.Msg.UUID");
                String session2 = UtilJson.getString(ctx,"$.Msg.Session");
                String summary = UtilJson.getString(ctx,"$.Msg.Summary");
                String from = UtilJson.getString(ctx,"$.Msg.FromUser");

                //发送信息给电脑，要求重置状态
                RemoteClient.restoreSession(session2);
                // The peer is told to reset its upload state before the popup is shown to the
                // user.
                RemoteClient.MsgResetRemoteUpload msgResetRemoteUpload = new RemoteClient.MsgResetRemoteUpload( );
                msgResetRemoteUpload.Session = session2;
                RemoteClient.sendP2PMsg("ResetRemoteUploadStatus_FromLocal", msgResetRemoteUpload,false,null);

                //给用户看信息
                HelperReceiveFile.showReceivePopup(uuid,session2,summary,from);

                data.data =  "1";

                sendBackToHost(code, token, session, data);
                break;

            }

            // Data is whatever checkSharePassword returns for the tag and password.
            case "checkAccessCode":
            {
                data.data =  HelperShare.checkSharePassword(UtilJson.getString(ctx,"$.Msg.tag"),
                        UtilJson.getString(ctx,"$.Msg.password"));

                sendBackToHost(code, token, session, data);
                break;

            }

            case "WaitRemoteReceiveFilesPressButton":
            {
                // The reply reports the current value of HelperReceiveFile.transferStatus.
                data.data =  HelperReceiveFile.transferStatus;

                sendBackToHost(code, token, session, data);
                break;

            }

            case "getShareInfo":
                String tarValue = UtilJson.getString(ctx,"$.Msg.tag");
                String isweb = UtilJson.getString(ctx,"$.Msg.isweb");

                List<?> fileList = new ArrayList<>();
                // Only isweb "0" needs the password. A failed check leaves the list empty, and any
                // other value lists the shares with no check.
                if(isweb.equals("0")) {
                    String password = UtilJson.getString(ctx,"$.Msg.pass");

                    if (HelperShare.checkSharePassword(tarValue, password)) {
                        fileList = HelperShare.listShares(tarValue, true,true);
                    }

                }
                else
                {
                    fileList = HelperShare.listShares(tarValue, true,true);
                }

                List<HelperShare.SharingObjJson> shareList = new ArrayList<>();
                // Only the first share is returned, copied into its JSON form. An empty or denied
                // listing still replies, with an empty array.
                if(fileList.size()>0) {
                    HelperShare.SharingObj shareItem = (HelperShare.SharingObj) fileList.get(0);
                    HelperShare.SharingObjJson shareItemJson = new HelperShare.SharingObjJson();
                    shareItemJson.CopyFrom(shareItem);
                    shareList.add(shareItemJson);

                    data.data = shareList.toArray();

                    sendBackToHost(code, token, session, data);
                }
                else
                {
                    data.data = shareList.toArray();
                    sendBackToHost(code, token, session, data);
                }
                break;

            default:
                Log.e(TAG,"Not Processed Msg - Code : "+code);
        }

    }

    /**
     * The flag is static, so every MsgManager instance shares it. The three connection callbacks
     * below set it.
     */
    public static boolean isConnected = false;

    /**
     * The outgoing reply; the field names keep the capitalised spelling of the incoming keys
     * Token, Session, ClientID1 and ClientID2.
     */
    @NotProguard
    public static class MsgBack{
        public MsgBack(){}
        public Object Data = "";
        public String Token = "";
        public String ClientID1 = "";
        public String ClientID2 = "";
        public String ClientIDRemote ="";
        public String Session = "";
        public String Code = "";
    }

    /**
     * The payload classes below are inner (non-static), so they can only be created through a
     * MsgManager instance, as the instance methods above do.
     */
    @NotProguard
    public class MsgBackData {
        public MsgBackData(){}
        public Object data;
    }

    @NotProguard
    public class MsgBackDataClientTouch {
        public MsgBackDataClientTouch(){}
        public int UPC = 1;
        public int SC = 1;
        public String Local = "";
        public String OS = "Android";
    }

    @NotProguard
    public class MsgBackData_FileList {
        public MsgBackData_FileList(){}
        public Object data = "";
        public String sResult = "";
        public String sPageInfo = "";
        public String index = "";
        public int iProbeCount = 0;
    }



    @NotProguard
    public class MsgBackData_Handshake {
        public MsgBackData_Handshake(){}
        public Object data = "";
        public String os = "?";
        public String vcode ="?";
        public String osversion = "?";
        public Integer sdk= 0;
        public String device = "Android";
    }

    /**
     * Sends a host reply under the outer code "WSDC".
     */
    public static void sendBackToHost(String code, String token,String session,Object data )
    {
        // The pipe is escaped because split takes a regex. The session must hold at least one "|":
        // "A|B" gives ClientID1 "A" and ClientID2 "B", while a session with no pipe makes arr[1]
        // throw ArrayIndexOutOfBoundsException.
        String[] arr = session.split("\\|");

        MsgManager.MsgBack msgBack = new MsgManager.MsgBack();
        msgBack.Data = data;
        msgBack.Token = token;
        msgBack.Code = code;
        msgBack.Session = session;
        msgBack.ClientID1 = arr[0];
        msgBack.ClientID2 = arr[1];
        // The remote id is chosen by RemoteClient.pickId from the two ids.
        msgBack.ClientIDRemote = RemoteClient.pickId(msgBack.ClientID1,msgBack.ClientID2);

        sendEnvelope("WSDC", msgBack);
    }

    /**
     * Same as sendBackToHost, except that the outer code is "P2PCallHostFuncCallback".
     */
    public static void sendP2PCallbackBack(String code, String token,String session,Object data )
    {
        String[] arr = session.split("\\|");

        MsgManager.MsgBack msgBack = new MsgManager.MsgBack();
        msgBack.Data = data;
        msgBack.Token = token;
        msgBack.Code = code;
        msgBack.Session = session;
        msgBack.ClientID1 = arr[0];
        msgBack.ClientID2 = arr[1];
        msgBack.ClientIDRemote = RemoteClient.pickId(msgBack.ClientID1,msgBack.ClientID2);

        sendEnvelope("P2PCallHostFuncCallback", msgBack);
    }

    /**
     * Returns false when the socket is not ready, since sendMessage refuses to send then. The
     * envelope is serialised twice, once for the log and once to send.
     */
    public  static boolean sendEnvelope(String msgCode,Object data) {

        JsonMsg msg = new JsonMsg(msgCode, data);
        Envolope envolope = new Envolope(msg);

        Log.i(TAG, "发送的信息 " + UtilJson.toJson(envolope));
        return sendRaw(UtilJson.toJson(envolope));
    }


    /**
     * Sends text as it is, with no envelope, through the shared WebSocketManager instance.
     */
    public static boolean sendRaw(String txtMsg)
    {
        return WebSocketManager.getInstance().sendMessage(txtMsg);
    }


    @Override
    public void onConnected() {

        Log.i(TAG,"你的设备已连接！");
        isConnected=true;

        // An empty message with what = 1 tells the login screen that the socket is up. This needs
        // SysConfig.loginActivity to be set.
        SysConfig.loginActivity.loginResultHandler.sendEmptyMessage(1);
    }

    @Override
    public void onConnectFailed() {
        isConnected=false;
        Log.i(TAG,"你的设备已断开，请检查设备！");
    }

    /**
     * Both a close and a failed connection only clear the flag. Reconnecting is left to
     * WebSocketManager.
     */
    @Override
    public void onClose() {
        isConnected = false;
        Log.i(TAG,"WebSocket--连接关闭！");
    }
}
