/*
 * Keeps a static handle to the running Application, set when Android calls onCreate.
 */
package pub.dat.android;

import android.app.Application;

public class DatpubApplication extends Application {
    public static DatpubApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
