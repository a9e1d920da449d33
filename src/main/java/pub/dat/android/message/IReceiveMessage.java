/*
 * Callbacks that WebSocketManager makes for incoming text, a successful open, a failed connection
 * and a close.
 */
package pub.dat.android.message;

public interface IReceiveMessage {
    void onMessage(String message);

    void onConnected();

    void onConnectFailed();

    void onClose();
}
