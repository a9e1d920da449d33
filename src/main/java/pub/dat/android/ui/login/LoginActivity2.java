/*
 * A second login screen that only inflates activity_login2. Its Timer is cancelled in onDestroy,
 * so the timer thread ends with the activity.
 */
package pub.dat.android.ui.login;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;

import pub.dat.android.R;

        public class LoginActivity2 extends AppCompatActivity {
            public String logTag = "LoginActivity2";
            public final Timer timer = new Timer();
            public int counter = 0;

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_login2);

            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                timer.cancel();
            }


        }
