/*
 * An OkHttp callback that reads id_acc from a JSON reply, stores it, and sends the account login
 * through LoginActivity. On failure it resets the login button. The activity field must be set
 * before the call is enqueued.
 */
package pub.dat.android.ui.login;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import pub.dat.android.util.UtilDB;
import pub.dat.android.util.UtilJson;

class LoginActivityCallback implements Callback {
    public LoginActivity activity;

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String json = response.body().string();
        DocumentContext ctx = JsonPath.parse(json);
        String idAcc = UtilJson.getString(ctx, "$.id_acc");
        System.out.println(json);
        System.out.println(idAcc);

        UtilDB.putIcon("id_acc", idAcc);

        // onResponse runs on an OkHttp thread, so the login is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginActivity.invokeAccountLogin(activity);
            }
        });



    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        LoginActivity.invokeLoginFailed(activity);
    }
}
