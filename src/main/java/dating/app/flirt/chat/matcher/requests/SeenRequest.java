/*
 * Notifies the server with a GET that carries id and userid as query parameters. Unlike the
 * Volley-based requests, it uses OkHttp on an AsyncTask background thread. The response body is
 * read and discarded, failures are only printed, and the main-thread callback just writes a log
 * line.
 */
package dating.app.flirt.chat.matcher.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import dating.app.flirt.chat.matcher.utils.Me;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SeenRequest {

    private Context context;
    private String id;
    private String userid;

    public SeenRequest(Context context, String id, String userid) {
        this.context = context;
        this.id = id;
        this.userid = userid;
    }

    public void makeRequest() {

        new AsyncTask<String, Void, Void>() {

            protected Void doInBackground(String... params) {

                OkHttpClient client = new OkHttpClient();
                Request request = null;
                Request.Builder builder = new Request.Builder();
                // The token is loaded on the background thread just before the call is built.
                builder.addHeader("Authorization", new Me(context).loadToken());
                // The values are concatenated without URL encoding, so they must not contain
                // characters such as &, = or spaces.
                request = builder.url("https://api.example/api/user/seen" + "?id=" + id + "&userid=" + userid).build();
                try {
                    // execute() blocks, which is why it runs in doInBackground. string() reads the
                    // whole body, consuming the response.
                    client.newCall(request).execute().body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Void unused) {
                // Runs on the main thread after every attempt, success or failure, because
                // exceptions are swallowed above.
                Log.d("response","outgoing");
            }
        }.execute();

    }

}
