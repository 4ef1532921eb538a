/*
 * Posts the user's search settings (id, search text and a start and end date) and treats the reply
 * as the user's full updated profile. On success, the reply's top-level fields are parsed into a
 * People object, wrapped in Me and persisted with saveMe. The caller gets no callback, so the only
 * effect it can observe is the saved profile. A missing _id, a field of the wrong type, a build
 * failure or a network error each end in the same generic error toast, and nothing is saved then.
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

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.utils.Me;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRequest {

    private Activity context;
    private String id;
    private String search;
    /**
     * Boxed Long, so null can be passed through the constructor. The value is sent as a JSON
     * number when present.
     */
    private Long startDate;
    private Long endDate;

    public SearchRequest(Activity context, String id, String search, Long startDate, Long endDate) {
        this.context = context;
        this.id = id;
        this.search = search;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void makeRequest() {
        // One queue per call. It is stopped by the listener below after its only request
        // completes.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.stop();
            }
        });
        try {
            JSONObject sendObject = new JSONObject();
            // The key is _id here, whereas the reply's id is read from _id at the top level of the
            // response, not under a data wrapper.
            sendObject.put("_id", id);
            sendObject.put("search", search);
            sendObject.put("startDate", startDate);
            sendObject.put("endDate", endDate);
            JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/user/search",
                    sendObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // _id is the one required key. If it is missing, getString throws,
                                // the catch shows the error toast, and no profile is saved.
                                String myId = response.getString("_id");
                                // Every optional field below follows one pattern: start from a
                                // default and overwrite it only when the key is present. A reply
                                // with just _id still produces a People with empty strings.
                                String about = "";
                                if (response.has("about")) {
                                    about = response.getString("about");
                                }
                                String first_name = "";
                                if (response.has("first_name")) {
                                    first_name = response.getString("first_name");
                                }
                                String picture = "";
                                if (response.has("picture")) {
                                    picture = response.getString("picture");
                                }
                                String picture1 = "";
                                if (response.has("picture1")) {
                                    picture1 = response.getString("picture1");
                                }
                                String picture2 = "";
                                if (response.has("picture2")) {
                                    picture2 = response.getString("picture2");
                                }
                                String picture3 = "";
                                if (response.has("picture3")) {
                                    picture3 = response.getString("picture3");
                                }
                                String picture4 = "";
                                if (response.has("picture4")) {
                                    picture4 = response.getString("picture4");
                                }
                                String email = "";
                                if (response.has("email")) {
                                    email = response.getString("email");
                                }
                                String birthday = "";
                                if (response.has("birthday")) {
                                    birthday = response.getString("birthday");
                                }
                                // These locals shadow the startDate, endDate and search fields.
                                // From here on, the names refer to the reply's values, not to what
                                // was sent.
                                String startDate = "";
                                if (response.has("startDate")) {
                                    startDate = response.getString("startDate");
                                }
                                String endDate = "";
                                if (response.has("endDate")) {
                                    endDate = response.getString("endDate");
                                }
                                String startDateSearch = "";
                                if (response.has("startDateSearch")) {
                                    startDateSearch = response.getString("startDateSearch");
                                }
                                String endDateSearch = "";
                                if (response.has("endDateSearch")) {
                                    endDateSearch = response.getString("endDateSearch");
                                }
                                String location = "";
                                if (response.has("location")) {
                                    location = response.getString("location");
                                }
                                String search = "";
                                if (response.has("search")) {
                                    search = response.getString("search");
                                }
                                // The JSON keys are androidID and iosID with capital ID, unlike
                                // the local names.
                                String androidId = "";
                                if (response.has("androidID")) {
                                    androidId = response.getString("androidID");
                                }
                                String iosId = "";
                                if (response.has("iosID")) {
                                    iosId = response.getString("iosID");
                                }
                                String lat = "";
                                if (response.has("lat")) {
                                    lat = response.getString("lat");
                                }

                                String payableAndroid = "";
                                if (response.has("payableAndroid")) {
                                    payableAndroid = response.getString("payableAndroid");
                                }
                                // An int, unlike the string fields, and 0 when absent. If the
                                // value cannot be read as an int, getInt throws and the whole
                                // parse falls to the catch, so nothing is saved.
                                int paytimeAndroid = 0;
                                if (response.has("paytimeAndroid")) {
                                    paytimeAndroid = response.getInt("paytimeAndroid");
                                }

                                // The only field whose default is not empty: a reply without vip
                                // yields "1".
                                String vip = "1";
                                if (response.has("vip")) {
                                    vip = response.getString("vip");
                                }

                                String education = "";
                                if (response.has("education")) {
                                    education = response.getString("education");
                                }
                                String work = "";
                                if (response.has("work")) {
                                    work = response.getString("work");
                                }
                                String hobbies = "";
                                if (response.has("hobbies")) {
                                    hobbies = response.getString("hobbies");
                                }
                                String gender = "";
                                if (response.has("gender")) {
                                    gender = response.getString("gender");
                                }
                                String online = "";
                                if (response.has("online")) {
                                    online = response.getString("online");
                                }
                                // Derived from gender by an exact, case-sensitive match. "male"
                                // gives true, while "Male", "female" or an absent gender give
                                // false.
                                Boolean male = false;
                                if (gender.equals("male")) {
                                    male = true;
                                }
                                // Absent block gives an empty list, never null. For a reply of
                                // ["a","b"], the list holds a then b, in array order.
                                List<String> block = new ArrayList<>();
                                if (response.has("block")) {
                                    JSONArray blockArray = response.getJSONArray("block");
                                    for (int i = 0; i < blockArray.length(); i++) {
                                        block.add(blockArray.getString(i));
                                    }
                                }
                                // The constructor takes education, work and hobbies right after
                                // birthday, and location after them. This differs from the parse
                                // order above, so a new field must be placed by the constructor's
                                // signature, not by the parse order.
                                People people = new People(myId, about, first_name, picture, picture1, picture2, picture3, picture4, email, birthday,
                                        education, work, hobbies, location, androidId, iosId, vip, lat, search, startDate, endDate,
                                        startDateSearch, endDateSearch, block, online, male, payableAndroid, paytimeAndroid, context);
                                Log.d("Response", response.toString());
                                Me me = new Me(people, context);
                                // Persisting is the last step, so any exception above leaves the
                                // previously saved profile untouched.
                                me.saveMe();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // One toast covers every parse failure, and the stack trace is the
                                // only detail kept.
                                makeToast(context.getString(R.string.error));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // Network and HTTP errors reach here, not the catch below, and also
                            // show the generic toast.
                            makeToast(context.getString(R.string.error));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Loaded when Volley sends the request, so a token saved after makeRequest but
                    // before sending is the one used.
                    params.put("Authorization", new Me(context).loadToken());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    // Declares the JSON body type, matching the JSONObject passed as the body.
                    return "application/json; charset=utf-8";
                }
            };
            queue.add(jor);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached if building the body or queuing throws, before any network call.
            makeToast(context.getString(R.string.error));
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
