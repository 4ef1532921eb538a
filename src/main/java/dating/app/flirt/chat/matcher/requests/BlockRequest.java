/*
 * Asks the server to block one user on behalf of another and stores the profile the server sends
 * back. makeRequest builds a JSON body with the two ids, posts it with an Authorization token read
 * from Me, and returns at once. The response listener rebuilds a People object from the response's
 * data object and saves it through Me. A failure while building the request, a network or HTTP
 * error, or a parse error all show the same error toast, and nothing is saved in those cases.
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

public class BlockRequest {

    /**
     * The Activity is the Volley context, the source of the error string and the thread target for
     * toasts.
     */
    private Activity context;
    /**
     * id goes out as _id and userid as blockid; the constructor stores both unchanged.
     */
    private String id;
    private String userid;

    @SuppressWarnings("unused")
    public BlockRequest(Activity context, String _id, String userid) {
        this.context = context;
        this.id = _id;
        this.userid = userid;
    }

    public void makeRequest() {
        // A fresh queue is created on every call, and the listener stops it once its single
        // request finishes, so worker threads do not pile up across calls.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.stop();
            }
        });

        try {
            JSONObject js = new JSONObject();
            js.put("_id", id);
            js.put("blockid", userid);
            // Volley sends js as the POST body and parses the reply as a JSONObject before calling
            // onResponse on the main thread.
            final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://server.example/api/user/block", js, new Response.Listener<JSONObject>() {


                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The profile sits under the data key here. If that key is missing,
                        // getJSONObject throws, the catch below shows the error toast and no
                        // profile is saved.
                        JSONObject userJO = response.getJSONObject("data");

                        String about;
                        String first_name;
                        String picture;
                        String picture1;
                        String picture2;
                        String picture3;
                        String picture4;
                        String email;
                        String birthday;
                        String location;
                        String search;
                        String androidID;
                        String iosID;
                        String education;
                        String work;
                        String hobbies;
                        // _id is the one required field: unlike the others it has no has() check,
                        // so a reply without it ends in the error toast.
                        String _id = userJO.getString("_id");
                        String lat;
                        String vip;
                        String payableAndroid;
                        int paytimeAndroid;
                        String gender;
                        Boolean isMale;
                        String startDate;
                        String endDate;
                        String startDateSearch;
                        String endDateSearch;
                        String online;
                        List<String> block;


                        // Each optional field falls back to an empty string when its key is
                        // absent, so People receives no null for these.
                        about = userJO.has("about") ? userJO.getString("about") : "";
                        first_name = userJO.has("first_name") ? userJO.getString("first_name") : "";
                        picture = userJO.has("picture") ? userJO.getString("picture") : "";
                        picture1 = userJO.has("picture1") ? userJO.getString("picture1") : "";
                        picture2 = userJO.has("picture2") ? userJO.getString("picture2") : "";
                        picture3 = userJO.has("picture3") ? userJO.getString("picture3") : "";
                        picture4 = userJO.has("picture4") ? userJO.getString("picture4") : "";
                        email = userJO.has("email") ? userJO.getString("email") : "";
                        birthday = userJO.has("birthday") ? userJO.getString("birthday") : "";
                        startDate = userJO.has("startDate") ? userJO.getString("startDate") : "";
                        endDate = userJO.has("endDate") ? userJO.getString("endDate") : "";
                        startDateSearch = userJO.has("startDateSearch") ? userJO.getString("startDateSearch") : "";
                        endDateSearch = userJO.has("endDateSearch") ? userJO.getString("endDateSearch") : "";
                        location = userJO.has("location") ? userJO.getString("location") : "";
                        search = userJO.has("search") ? userJO.getString("search") : "";
                        androidID = userJO.has("androidID") ? userJO.getString("androidID") : "";
                        iosID = userJO.has("iosID") ? userJO.getString("iosID") : "";
                        // vip is the exception: it defaults to the string 1 rather than to an
                        // empty string when the key is missing.
                        vip = userJO.has("vip") ? userJO.getString("vip") : "1";
                        lat = userJO.has("lat") ? userJO.getString("lat") : "";
                        payableAndroid = userJO.has("payableAndroid") ? userJO.getString("payableAndroid") : "";
                        paytimeAndroid = userJO.has("paytimeAndroid") ? userJO.getInt("paytimeAndroid") : 0;
                        education = userJO.has("education") ? userJO.getString("education") : "";
                        gender = userJO.has("gender") ? userJO.getString("gender") : "";
                        // The comparison is case-sensitive: only exactly male gives true. Male,
                        // the empty string from a missing key, or any other value gives false.
                        isMale = gender.equals("male");
                        work = userJO.has("work") ? userJO.getString("work") : "";
                        hobbies = userJO.has("hobbies") ? userJO.getString("hobbies") : "";
                        online = userJO.has("online") ? userJO.getString("online") : "";
                        block = new ArrayList<>();


                        // Each array element is read as a string in order; with no block key the
                        // list stays empty rather than null.
                        if (userJO.has("block")) {
                            JSONArray blockJA = userJO.getJSONArray("block");
                            for (int b = 0; b < blockJA.length(); b++) {
                                block.add(blockJA.getString(b));
                            }
                        }


                        // People takes these positionally in its own order (education, work and
                        // hobbies before location; vip before lat), which differs from the parse
                        // order above. A new field must be inserted at the matching position.
                        People user = new People(_id, about, first_name, picture, picture1, picture2, picture3, picture4, email, birthday, education, work, hobbies, location, androidID, iosID, vip, lat, search, startDate, endDate, startDateSearch, endDateSearch, block, online, isMale,payableAndroid,paytimeAndroid, context);

                        Log.d("Response",response.toString());
                        // Saving happens only after every field has parsed, so a partial profile
                        // is never written.
                        new Me(user, context).saveMe();
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        makeToast(context.getString(R.string.error));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();

                    // Network failures and HTTP error statuses both land here and show the same
                    // toast as a parse failure.
                    makeToast(context.getString(R.string.error));
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Volley calls getHeaders when it sends the request, so the token is read from
                    // Me at that moment rather than when makeRequest ran.
                    params.put("Authorization",new Me(context).loadToken());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };


            queue.add(request);
        } catch (Exception e) {
            // Reached when setup fails before anything is queued, for example if putting the ids
            // into js throws.
            e.printStackTrace();
            makeToast(context.getString(R.string.error));
        }

    }

    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    private void makeToast(final String msg){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
            }
        });
    }
}
