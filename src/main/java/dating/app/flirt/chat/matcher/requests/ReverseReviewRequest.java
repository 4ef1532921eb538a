/*
 * Sends one review to the server by POST, with the user and target identifiers put into the body
 * in the opposite order from how the constructor received them. The constructor only stores
 * values, and makeRequest does all the work. It builds the JSON body, adds the stored auth token
 * as the Authorization header and queues the request on a fresh Volley queue that stops itself
 * once the request finishes. Any failure to build the request, or any network error, shows a
 * generic error toast through makeToast. A successful reply is read but changes nothing.
 */
package dating.app.flirt.chat.matcher.requests;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.utils.Me;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReverseReviewRequest {

    private Activity context;
    private String user;
    private String target;
    private String result;

    public ReverseReviewRequest(Activity context, String user, String target, String result) {
        this.context = context;
        this.user = user;
        this.target = target;
        this.result = result;
    }

    public void makeRequest() {
        // Each call gets its own queue. The finished listener below stops it after its single
        // request is delivered, so repeated calls do not leave queues running.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.stop();
            }
        });
        try {
            JSONObject sendObject = new JSONObject();
            // user and target are swapped: the review is sent from the target's side
            sendObject.put("user", target);
            sendObject.put("target", user);
            sendObject.put("result", result);
            JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/user/review",
                    sendObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The message value is read and discarded. A reply without that
                                // key only prints a stack trace and shows no toast, unlike the
                                // network error path.
                                response.getString("message");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            makeToast(context.getString(R.string.error));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Volley calls getHeaders when it sends the request, so the token is loaded at
                    // send time rather than when makeRequest runs.
                    params.put("Authorization", new Me(context).loadToken());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            queue.add(jor);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when JSON building or queuing throws, before anything is sent. The user sees
            // the same toast as for a network error.
            makeToast(context.getString(R.string.error));
        }
    }

    private void makeToast(String message) {
        // Posting through runOnUiThread keeps Toast on the main thread, whichever thread calls
        // makeToast.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

}
