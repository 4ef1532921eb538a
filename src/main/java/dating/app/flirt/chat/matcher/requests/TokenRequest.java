/*
 * Registers this device's push token for a user by posting _id and the token. The token goes in
 * the device field, while the Authorization header carries the separate auth token from Me. The
 * reply is only logged. Errors, whether building the request or a network error, are printed and
 * never shown to the user.
 */
package dating.app.flirt.chat.matcher.requests;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import dating.app.flirt.chat.matcher.utils.Me;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TokenRequest {

    private Activity context;
    /**
     * The user's id, sent as _id in the body.
     */
    private String _id;
    /**
     * The device token to register. It is not the auth token used in the header.
     */
    private String token;

    public TokenRequest(Activity context, String id, String token) {
        this.context = context;
        this._id = id;
        this.token = token;
    }

    public void makeRequest() {
        try {
            JSONObject sendObject = new JSONObject();
            sendObject.put("_id", _id);
            sendObject.put("device", token);
            // Created inside the try after the body is built, so a failure in put leaves no queue
            // behind.
            RequestQueue queue = Volley.newRequestQueue(context);
            queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    queue.stop();
                }
            });
            JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/user/token/android",
                    sendObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The full reply is logged, and nothing else uses it.
                            Log.d("Response", response.toString());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only printed, so a failed registration is invisible to
                            // the user.
                            error.printStackTrace();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Loaded at send time. If it is stale, the server receives the stale token.
                    params.put("Authorization", new Me(context).loadToken());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // The listener above stops the queue after this single request.
            queue.add(jor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeToast(String message) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

}
