/*
 * Posts a user id to the delete endpoint with the Authorization token from Me. The outcome is only
 * logged: a successful response goes to Log.d, and any failure is printed as a stack trace. No
 * toast is shown and nothing is saved.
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

public class DeleteRequest {
    private Activity context;
    private String _id;


    public DeleteRequest(Activity context, String _id) {
        this.context = context;
        this._id = _id;
    }

    public void makeRequest() {
        try {

            JSONObject js = new JSONObject();
            // The JSON body carries only _id. put can throw here, and the outer catch only prints
            // it.
            js.put("_id",_id);

            // One queue per call, stopped by its listener after the request finishes, so its
            // threads do not stay alive.
            RequestQueue queue = Volley.newRequestQueue(context);
            queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    queue.stop();
                }
            });

            final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://server.example/api/user/delete", js, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Any successful response body is logged as is; its content is not checked.
                    Log.d("Response",response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors are only printed, so the caller gets no signal.
                    error.printStackTrace();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization",new Me(context).loadToken());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };


            // Returns right after queuing; the request completes later on Volley's threads.
            queue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a toast to the UI thread.
     */
    private void makeToast(final String msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
            }
        });
    }
}
