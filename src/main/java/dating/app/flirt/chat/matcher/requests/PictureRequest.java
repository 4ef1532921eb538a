/*
 * Sends a chat message with an optional picture as a multipart POST on an AsyncTask, with an
 * Authorization header from new Me(context).loadToken(). The reply is only checked for the fields
 * it should echo back. The values are discarded, so nothing is stored locally. Any failure shows
 * the error toast through runOnUiThread, because it happens on the background thread.
 * onPostExecute does nothing.
 */
package dating.app.flirt.chat.matcher.requests;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.utils.Me;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class PictureRequest {

    private Activity context;
    private String myId;
    private String name;
    private File Photo;
    private String message;
    private String userid;
    private String username;

    /**
     * The arguments come in the order sender id, recipient id, name, username, message, file; the
     * file is kept as the optional picture.
     */
    public PictureRequest(Activity context,String myId,  String userid,
                          String name, String username, String message, File file) {
        this.context = context;
        this.myId = myId;
        this.userid = userid;
        this.name = name;
        this.username = username;
        this.message = message;
        this.Photo = file;
    }

    public void makeRequest() {

        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                // A new client and a fixed image media type are created for every message.
                MediaType MEDIA_TYPE = MediaType.parse("image/*");
                OkHttpClient client = new OkHttpClient();

                RequestBody requestBody = null;
                // All five text parts are always sent; only the picture part is optional.
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("myId", myId)
                        .addFormDataPart("userid", userid)
                        .addFormDataPart("name", name)
                        .addFormDataPart("username", username)
                        .addFormDataPart("message", message);
                // A null file sends a text-only message with no "picture" part.
                if (Photo != null) {
                    builder.addFormDataPart("picture", "picture.jpg",
                            RequestBody.create(MEDIA_TYPE, Photo));
                }


                requestBody = builder.build();

                Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(context).loadToken())
                        .url("https://backend.example/api/user/picture")
                        .post(requestBody)
                        .build();

                try {
                    // Blocks the worker thread until the server replies or the call fails.
                    Response response = client.newCall(request).execute();
                    JSONObject json = new JSONObject(response.body().string());
                    // Throws if the response lacks one of the expected fields
                    json.getString("myId");
                    json.getString("userid");
                    json.getString("name");
                    json.getString("username");
                    json.getString("message");
                    // "picture" is checked only when present, so a reply without it still passes.
                    if (json.has("picture")) json.getString("picture");

                } catch (Exception e) {
                    e.printStackTrace();
                    // Network, HTTP-body and missing-field failures all end in the same toast.
                    makeToast(context.getString(R.string.error));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }
        }.execute();
    }

    /**
     * doInBackground runs off the UI thread, so the toast has to be posted to it here.
     */
    private void makeToast(final String msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }


}
