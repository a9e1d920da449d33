/*
 * Keeps one lazily created OkHttp WebSocket connection and sends every frame it receives to an
 * IReceiveMessage. Call init first: it builds the client and request from url and then calls
 * connect. The listener records the open socket and the isOpen flag, and these two make up
 * isReady. On a failed open or an error it calls reconnect, which waits 3 seconds before each try
 * and gives up after 100 tries. Close, failure and the heartbeat share the Handler: close and
 * failure clear its pending callbacks.
 */
package pub.dat.android.message;

import android.os.Handler;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.apache.commons.lang3.StringUtils;

import pub.dat.android.sys.Env;

public final class WebSocketManager {
    public  boolean isOpen = false;
    /**
     * Counts reconnect tries since the last successful open, and onOpen resets it to 0.
     */
    public  int reconnectCount = 0;
    /**
     * Time of the last PING in epoch milliseconds, which the heartbeat uses to space its pings.
     */
    public long lastPingTime = 0;
    public String TAG = "WebSocketManager";
    public WebSocket socket;
    public WebSocketManager() {
        // Field initialisers run before this body, so when Env.Enalbed is false, Env.WsServerUrl
        // replaces the loopback default below.
        if(!Env.Enalbed) {
            url = Env.WsServerUrl;
        }

    }
    public static WebSocketManager instance;
    public OkHttpClient client;
    public Request request;
    public IReceiveMessage receiver;
    public Handler handler = new Handler();
    public String url = "ws://127.0.0.1:19961/ws";
    /**
     * Creates the single instance on first use, with a locked second check so that two threads
     * starting together still create only one.
     */
    public static WebSocketManager getInstance() {
        if (instance == null) {
            synchronized (WebSocketManager.class) {
                if (instance == null) {
                    instance = new WebSocketManager();
                }
            }
        }
        return instance;
    }
    public void init(IReceiveMessage receiver) {
        client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60,TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // url is read only here, so changing it after init has no effect until init is called
        // again.
        request = new Request.Builder().url(url).build();
        this.receiver = receiver;
        // 建立连接
        connect();

    }

    // 连接
    public void connect() {
        // connect needs client and request, so it must not run before init.
        if (isReady()) {
            Log.i(TAG,"WebSocket 已经连接！");
            return;
        }
        client.newWebSocket(request, createListener());
    }

    //创建监听
    public final WebSocketListener createListener() {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket,response);
                Log.i(TAG, "WebSocket 打开:" + response.toString());
                socket = webSocket;
                // 101 is the HTTP Switching Protocols status. Any other status counts as not open
                // and starts a reconnect.
                isOpen = response.code() ==101;
                if (!isOpen) {
                    reconnect();
                } else {
                    Log.i(TAG,"WebSocket 连接成功");
                    reconnectCount = 0;
                    if(receiver!=null)
                        receiver.onConnected();
                }
            }
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket,text);
                if(receiver!=null)
                    receiver.onMessage(text);
            }
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket,bytes);
                // Binary frames reach the receiver as Base64 text, so it cannot tell them apart
                // from text frames.
                if(receiver!=null)
                    receiver.onMessage(bytes.base64());
            }
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket,code,reason);

                // onClosing and onClosed do the same thing and do not reconnect. They clear the
                // socket so that isReady becomes false and sends are refused.
                socket=null;
                isOpen = false;

                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                if(receiver!=null)
                    receiver.onClose();

            }
            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket,code,reason);

                socket=null;
                isOpen = false;

                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                if(receiver!=null)
                    receiver.onClose();

            }
            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                if (response != null) {
                    Log.i(TAG, "WebSocket 连接失败：" + response.message());
                }
                Log.i(TAG, "WebSocket 连接失败异常原因：" + t.getMessage());

                isOpen = false;


                //移除心跳循环
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                if(receiver!=null)
                    receiver.onConnectFailed();
                // A failure is retried only when it has a message, and that message is not "Socket
                // closed". A null or empty message stops the retries.
                if(!StringUtils.isEmpty(t.getMessage())) {
                    if(!t.getMessage().equals("Socket closed"))
                        reconnect();
                }
            }
        };
    }



    /**
     * Sending needs both a socket from onOpen and the 101 status.
     */
    public boolean isReady() {
        return socket!=null && isOpen;
    }

    // 重连
    public void reconnect() {
        // Tries 0 to 99 go ahead, so at most 100 reconnects happen before it gives up.
        if (reconnectCount > 99) {
            Log.i(TAG, "reconnect over 99,please check url or network");
            return;
        }
        try {
            // The sleep blocks whatever thread calls reconnect, which for the listener is the
            // thread that delivered the event.
            Thread.sleep(3000);
            connect();
            reconnectCount++;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    //发送消息
    public boolean sendMessage(String msg) {
        // Returns false without queuing when the socket is not ready. Otherwise it returns the
        // result of WebSocket.send.
        if (!isReady()) {
            return false;
        }

        return socket.send(msg);
    }

    //心跳
    public Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {

            long heartTime = 40000;

            // The task runs every 40 s but sends "PING" only if at least 40 s have passed since
            // the last ping. It reposts itself until the close or failure callbacks clear the
            // Handler.
            if(System.currentTimeMillis()-lastPingTime>=heartTime) {
                lastPingTime = System.currentTimeMillis();
                boolean result = sendMessage("PING");
                Log.i(TAG, "心跳是否发送成功" + result);
            }
            handler.postDelayed(this, heartTime);
        }


    };

}
