/*
 * Offers two authenticated GET calls, each on its own short-lived Volley queue. makeRequest
 * fetches a terms object by _id and reads title1 to title3 from its data wrapper.
 * makeAfterEditRequest fetches the user's profile, parses data into a People object, saves it and
 * its location URL through Me, and then opens HomeActivity with a position extra. Errors in either
 * call are only printed, with no toast, and a parse failure in the profile call skips both the
 * save and the navigation.
 */
package dating.app.flirt.chat.matcher.requests;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import dating.app.flirt.chat.matcher.activities.HomeActivity;
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.utils.Me;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TermsRequest {

    private Activity context;
    private String id;
    public String title1;
    public String title2;
    public String title3;

    public TermsRequest(Activity context, String id) {
        this.context = context;
        this.id = id;
    }

    /**
     * Sends nothing in the body. The only input is id in the query string, and the outcome never
     * reaches the caller.
     */
    public void makeRequest() {
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.stop();
            }
        });
        // id is appended without URL encoding.
        String reqUrl = "https://api.example/api/user/user/terms" + "?_id=" + id;
        // A null body with GET sends no content, which is why there is no getBodyContentType
        // override here.
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET,
                reqUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply without data is ignored silently.
                        if (response.has("data")) {
                            try {
                                JSONObject termsObject = response.getJSONObject("data");
                                // the titles are read but not stored
                                if (termsObject.has("title1")) {
                                    termsObject.getString("title1");
                                }
                                if (termsObject.has("title2")) {
                                    termsObject.getString("title2");
                                }
                                if (termsObject.has("title3")) {
                                    termsObject.getString("title3");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only printed. Neither method in this class shows the user an error.
                        error.printStackTrace();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", new Me(context).loadToken());
                return params;
            }
        };
        queue.add(jor);
    }

    /**
     * Refetches the user's own profile by id. On success, it replaces the saved copy and navigates
     * to HomeActivity, so it should be called only from an Activity that can start another screen.
     */
    public void makeAfterEditRequest() {
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.stop();
            }
        });
        // Same pattern as the terms URL: id appended without encoding.
        String reqUrl = "https://api.example/api/user/me" + "?_id=" + id;
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET,
                reqUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only the data wrapper is parsed, unlike the search reply, which is read
                        // at its top level.
                        if (response.has("data")) {
                            try {
                                JSONObject userObject = response.getJSONObject("data");
                                // Required. If _id is missing inside data, the catch runs and
                                // nothing is saved and no navigation happens.
                                String myId = userObject.getString("_id");
                                // Each optional key defaults to an empty string when absent and is
                                // overwritten only when present.
                                String about = "";
                                if (userObject.has("about")) {
                                    about = userObject.getString("about");
                                }
                                String first_name = "";
                                if (userObject.has("first_name")) {
                                    first_name = userObject.getString("first_name");
                                }
                                String picture = "";
                                if (userObject.has("picture")) {
                                    picture = userObject.getString("picture");
                                }
                                String picture1 = "";
                                if (userObject.has("picture1")) {
                                    picture1 = userObject.getString("picture1");
                                }
                                String picture2 = "";
                                if (userObject.has("picture2")) {
                                    picture2 = userObject.getString("picture2");
                                }
                                String picture3 = "";
                                if (userObject.has("picture3")) {
                                    picture3 = userObject.getString("picture3");
                                }
                                String picture4 = "";
                                if (userObject.has("picture4")) {
                                    picture4 = userObject.getString("picture4");
                                }
                                String email = "";
                                if (userObject.has("email")) {
                                    email = userObject.getString("email");
                                }
                                String birthday = "";
                                if (userObject.has("birthday")) {
                                    birthday = userObject.getString("birthday");
                                }
                                String startDate = "";
                                if (userObject.has("startDate")) {
                                    startDate = userObject.getString("startDate");
                                }
                                String endDate = "";
                                if (userObject.has("endDate")) {
                                    endDate = userObject.getString("endDate");
                                }
                                String startDateSearch = "";
                                if (userObject.has("startDateSearch")) {
                                    startDateSearch = userObject.getString("startDateSearch");
                                }
                                String endDateSearch = "";
                                if (userObject.has("endDateSearch")) {
                                    endDateSearch = userObject.getString("endDateSearch");
                                }
                                String location = "";
                                if (userObject.has("location")) {
                                    location = userObject.getString("location");
                                }
                                String search = "";
                                if (userObject.has("search")) {
                                    search = userObject.getString("search");
                                }
                                String androidId = "";
                                if (userObject.has("androidID")) {
                                    androidId = userObject.getString("androidID");
                                }
                                String iosId = "";
                                if (userObject.has("iosID")) {
                                    iosId = userObject.getString("iosID");
                                }
                                // Defaults to "1", not empty, when the key is missing.
                                String vip = "1";
                                if (userObject.has("vip")) {
                                    vip = userObject.getString("vip");
                                }
                                String lat = "";
                                if (userObject.has("lat")) {
                                    lat = userObject.getString("lat");
                                }

                                String payableAndroid = "";
                                if (userObject.has("payableAndroid")) {
                                    payableAndroid = userObject.getString("payableAndroid");
                                }
                                // If the value cannot be read as an int, getInt throws, and the
                                // whole refresh is abandoned in the catch.
                                int paytimeAndroid = 0;
                                if (userObject.has("paytimeAndroid")) {
                                    paytimeAndroid = userObject.getInt("paytimeAndroid");
                                }

                                String education = "";
                                if (userObject.has("education")) {
                                    education = userObject.getString("education");
                                }
                                String work = "";
                                if (userObject.has("work")) {
                                    work = userObject.getString("work");
                                }
                                String hobbies = "";
                                if (userObject.has("hobbies")) {
                                    hobbies = userObject.getString("hobbies");
                                }
                                String online = "";
                                if (userObject.has("online")) {
                                    online = userObject.getString("online");
                                }
                                String gender = "";
                                if (userObject.has("gender")) {
                                    gender = userObject.getString("gender");
                                }
                                // Only this parser reads locationUrl. It defaults to an empty
                                // string and is applied to People and Me separately below.
                                String url = "";
                                if (userObject.has("locationUrl")) {
                                    url = userObject.getString("locationUrl");
                                }
                                // Exact match: "male" gives true, and any other value, including
                                // "Male", gives false.
                                Boolean male = false;
                                if (gender.equals("male")) {
                                    male = true;
                                }
                                // An absent block gives an empty list. Entries are copied in array
                                // order as strings.
                                List<String> block = new ArrayList<>();
                                if (userObject.has("block")) {
                                    JSONArray blockArray = userObject.getJSONArray("block");
                                    for (int i = 0; i < blockArray.length(); i++) {
                                        block.add(blockArray.getString(i));
                                    }
                                }
                                // Argument order follows the constructor, not the parse order:
                                // education, work and hobbies come before location.
                                People people = new People(myId, about, first_name, picture, picture1, picture2, picture3, picture4, email, birthday,
                                        education, work, hobbies, location, androidId, iosId, vip, lat, search, startDate, endDate,
                                        startDateSearch, endDateSearch, block, online, male, payableAndroid, paytimeAndroid, context);
                                Log.d("Response", response.toString());
                                // The URL is not a constructor argument, so it is set afterward
                                // and saved with its own call before the full profile.
                                people.setUrl(url);
                                Me me = new Me(people, context);
                                me.saveUrl(url);
                                me.saveMe();
                                // Navigation happens only after both saves succeed, because any
                                // exception above jumps past it.
                                Intent intent = new Intent(context, HomeActivity.class);
                                // The position is passed as the string "5", not an int, so the
                                // receiver must read it as a String extra.
                                intent.putExtra("position", "5");
                                context.startActivity(intent);
                            } catch (Exception e) {
                                // A parse failure leaves the user on the current screen with no
                                // message.
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Loaded when Volley sends the request.
                params.put("Authorization", new Me(context).loadToken());
                return params;
            }
        };
        queue.add(jor);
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
