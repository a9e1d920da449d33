/*
 * When run, puts a fixed text into the popup's info view, so it must run on the UI thread.
 */
package pub.dat.android.ui.common;

class SetInfoTextRunnable implements Runnable {
    private CustomPopup_RemoteFileUpload popup ;
    private String text;

    SetInfoTextRunnable(CustomPopup_RemoteFileUpload popup, String text) {
        this.popup = popup;
        this.text = text;
    }

    @Override
    public void run() {
        popup.infoText.setText(text);
    }
}
