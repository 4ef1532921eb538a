/*
 * Signs the user in by posting a JSON profile built from a Bundle, plus a fixed package name, an
 * app version string and the device SDK level, with Volley. No Authorization header is sent. A
 * reply that has "_id" has its id and token stored through Me and starts
 * TermsRequest.makeAfterEditRequest(). Any other reply, a parse failure or a network error shows
 * the error toast.
 */
package dating.app.flirt.chat.matcher.requests;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.utils.Me;

import org.json.JSONObject;

public class LoginRequest {

    private Activity context;
    private Bundle bundle;
    /**
     * Read when the object is created and sent as text, for example "30" on a device with SDK
     * level 30.
     */
    String API_Version = String.valueOf(Build.VERSION.SDK_INT);

    public LoginRequest(Activity context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
    }

    public void makeRequest() {
        try {
            // Each sign-in gets its own queue, which the finished listener stops after the one
            // request completes.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    requestQueue.stop();
                }
            });

            JSONObject json = new JSONObject();

            // Each value is copied from the bundle under the same key, so the caller must fill the
            // bundle with these exact keys before calling makeRequest().
            json.put("education", bundle.get("education"));
            json.put("work", bundle.get("work"));
            json.put("hobbies", bundle.get("hobbies"));
            json.put("first_name", bundle.get("first_name"));
            json.put("last_name", bundle.get("last_name"));
            json.put("token_for_business", bundle.get("token_for_business"));
            json.put("picture", bundle.get("picture"));
            json.put("birthday", bundle.get("birthday"));
            json.put("gender", bundle.get("gender"));
            json.put("locale", bundle.get("locale"));
            json.put("facebookId", bundle.get("facebookId"));
            json.put("email", bundle.get("email"));
            json.put("package_name", "dating.app.flirt.chat.matcher");
            json.put("version", "3.0.181");
            json.put("API_Version", API_Version);

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/api/user/signin", json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A reply without "_id" counts as a failure even when the HTTP status is a
                    // success.
                    if (response.has("_id")) {
                        try {
                            String _id = response.getString("_id");
                            // Both values are read before anything is stored, so a reply with
                            // "_id" but no "token" throws here and leaves the saved id and token
                            // unchanged.
                            String token = response.getString("token");

                            Log.d("Response", response.toString());
                            // The id is saved before the token, and both are saved before the
                            // terms request starts.
                            Me me = new Me(_id, context);
                            me.saveId();
                            me.saveToken(token);

                            new TermsRequest(context, _id).makeAfterEditRequest();

                        } catch (Exception e) {
                            e.printStackTrace();
                            makeToast(context.getString(R.string.error));
                        }
                    } else {
                        makeToast(context.getString(R.string.error));
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    makeToast(context.getString(R.string.error));
                }
            }) {
                // Declares the body as UTF-8 JSON; this request sets no custom headers.
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            // Catches failures while building the JSON or creating the queue, before anything is
            // sent.
            e.printStackTrace();

            makeToast(context.getString(R.string.error));
        }
    }

    private void makeToast(final String message) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
