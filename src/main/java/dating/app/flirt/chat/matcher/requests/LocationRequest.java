/*
 * Sends the user's id, location, url and start/end dates as a JSON POST through Volley, with an
 * Authorization header from new Me(context).loadToken(). Each call makes its own RequestQueue and
 * stops it once that single request finishes. A successful reply is read into a People object,
 * with the gender field turned into a male flag, and is passed to new Me(people,
 * context).saveMe(). Errors while building the request, parsing the reply or sending it over the
 * network all end in the same error toast.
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

public class LocationRequest {

    /**
     * The start and end dates are boxed Longs and are put into the request body as they are; no
     * conversion is done here.
     */
    private Long endDate;
    private String id;
    private String location;
    private Activity context;
    private Long startDate;
    /**
     * Sent unchanged as the "url" body field; this is not the address the request goes to.
     */
    private String url;

    public LocationRequest(Activity context, String id, String location, Long startDate, Long endDate, String url) {
        this.context = context;
        this.id = id;
        this.location = location;
        this.startDate = startDate;
        this.endDate = endDate;
        this.url = url;
    }

    public void makeRequest() {

        // A fresh queue is made per call, so concurrent calls do not share a queue.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // Stops the queue once its one request completes, with success or error, so its dispatcher
        // threads do not keep running after each call.
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.stop();
            }
        });

        try {
            JSONObject json = new JSONObject();
            json.put("_id", id);
            json.put("location", location);
            json.put("url", url);
            json.put("startDate", startDate);
            json.put("endDate", endDate);


            // Volley delivers onResponse and onErrorResponse on the main thread, so the parsing
            // and saving below run there.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://backend.example/api/user/location", json, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jason) {
                    try {
                        // Only "_id" is required; if it is missing, getString throws, the catch
                        // shows the error toast and nothing is saved.
                        String _id = jason.getString("_id");
                        String about = jason.has("about") ? jason.getString("about") : "";
                        String name = jason.has("first_name") ? jason.getString("first_name") : "";
                        String picture = jason.has("picture") ? jason.getString("picture") : "";
                        String picture1 = jason.has("picture1") ? jason.getString("picture1") : "";
                        String picture2 = jason.has("picture2") ? jason.getString("picture2") : "";
                        String picture3 = jason.has("picture3") ? jason.getString("picture3") : "";
                        String picture4 = jason.has("picture4") ? jason.getString("picture4") : "";
                        String email = jason.has("email") ? jason.getString("email") : "";
                        String birthday = jason.has("birthday") ? jason.getString("birthday") : "";
                        // These local names hide the Long fields, and here the dates are read back
                        // from the reply as strings.
                        String startDate = jason.has("startDate") ? jason.getString("startDate") : "";
                        String endDate = jason.has("endDate") ? jason.getString("endDate") : "";
                        String startDateSearch = jason.has("startDateSearch") ? jason.getString("startDateSearch") : "";
                        String endDateSearch = jason.has("endDateSearch") ? jason.getString("endDateSearch") : "";
                        String location = jason.has("location") ? jason.getString("location") : "";
                        String search = jason.has("search") ? jason.getString("search") : "";
                        String androidID = jason.has("androidID") ? jason.getString("androidID") : "";
                        String iosID = jason.has("iosID") ? jason.getString("iosID") : "";
                        String lat = jason.has("lat") ? jason.getString("lat") : "";
                        String payableAndroid = jason.has("payableAndroid") ? jason.getString("payableAndroid") : "";
                        // A present but non-numeric value throws, which drops the whole reply; a
                        // missing key gives 0.
                        int paytimeAndroid = jason.has("paytimeAndroid") ? jason.getInt("paytimeAndroid") : 0;
                        // A missing "vip" becomes "1", while every other missing text field
                        // becomes "".
                        String vip = jason.has("vip") ? jason.getString("vip") : "1";
                        String education = jason.has("education") ? jason.getString("education") : "";
                        String work = jason.has("work") ? jason.getString("work") : "";
                        String hobbies = jason.has("hobbies") ? jason.getString("hobbies") : "";

                        String gender = jason.has("gender") ? jason.getString("gender") : "";
                        // The comparison is exact and case-sensitive: "male" gives true, while
                        // "Male", "female" or a missing field (which becomes "") gives false.
                        Boolean isMale = gender.equals("male");
                        String online = jason.has("online") ? jason.getString("online") : "";
                        List<String> block = new ArrayList<>();
                        // The block list stays empty when the key is absent; entries keep the
                        // server's order.
                        if (jason.has("block")) {
                            JSONArray arrayBlock = jason.getJSONArray("block");
                            for (int j = 0; j < arrayBlock.length(); j++) {
                                block.add(arrayBlock.getString(j));
                            }
                        }
                        People people = new People(_id, about, name, picture, picture1, picture2, picture3, picture4, email,
                                birthday, education, work, hobbies, location, androidID, iosID, vip, lat, search, startDate, endDate,
                                startDateSearch, endDateSearch, block, online, isMale,  payableAndroid, paytimeAndroid, context);

                        // The whole reply is logged at debug level before it is saved.
                        Log.d("Response", jason.toString());
                        Me me = new Me(people, context);
                        me.saveMe();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse failures show the same toast as network errors, so the user cannot
                        // tell them apart.
                        makeToast(context.getString(R.string.error));
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Covers timeouts, connection failures and non-2xx replies that Volley reports
                    // as errors.
                    error.printStackTrace();

                    makeToast(context.getString(R.string.error));

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    headers.put("Authorization", new Me(context).loadToken());
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    // Declares the body as UTF-8 JSON to match the JSONObject that is sent.
                    return "application/json; charset=utf-8";
                }
            };

            requestQueue.add(jsObjRequest);


        } catch (Exception e) {
            // Catches failures before sending, such as a JSONException from put(); no request is
            // queued in that case.
            e.printStackTrace();

            makeToast(context.getString(R.string.error));
        }
    }

    /**
     * runOnUiThread runs the toast right away when already on the UI thread and posts it
     * otherwise, so both the listeners and the outer catch can use it.
     */
    private void makeToast(final String message) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
