/*
 * Runnable that shows or hides the given popup's progress bar according to visible. INVISIBLE
 * keeps the bar's layout space.
 */
package pub.dat.android.ui.contact;

import android.view.View;

class ProgressVisibilityTask implements Runnable{
    public boolean visible;
    public CustomPopup_WaitAccept popup;

    public void run(){
        if(visible) {
            popup.progressBar.setVisibility(View.VISIBLE);
        } else {
            popup.progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
