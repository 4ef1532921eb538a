/*
 * Posts a user id and an integer type to the photo endpoint, then stores the profile the server
 * returns. makeRequest sends the body with the token from Me and returns without waiting. The
 * response listener treats the whole response as the profile, rebuilds a People object from it and
 * saves it through Me. Errors while building the request, network or HTTP errors, and parse errors
 * all end in the error toast, and nothing is saved in those cases.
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
import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.utils.Me;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeletePhotoRequest {
    private Activity context;
    /**
     * Sent as the type field next to _id; this class passes it through without checking its range.
     */
    private Integer type;
    private String _id;

    public DeletePhotoRequest(Activity context, Integer type, String _id) {
        this.context = context;
        this.type = type;
        this._id = _id;
    }

    public void makeRequest() {
        try {

            // The queue is created inside the try, so a failure while creating it also ends in the
            // error toast. It is stopped after its one request finishes.
            RequestQueue queue = Volley.newRequestQueue(context);
            queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    queue.stop();
                }
            });

            JSONObject js = new JSONObject();
            js.put("_id",_id);
            js.put("type",type);

            // Unlike BlockRequest, the reply is read as the profile object itself, not from a data
            // key.
            final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://server.example/api/user/photo", js, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject userJO) {
                    try {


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
                        // _id is read without a has() check and shadows the field of the same name
                        // inside this listener. A missing key throws into the catch below.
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


                        // Absent keys become empty strings, which keeps these People arguments
                        // non-null.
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
                        education = userJO.has("education") ? userJO.getString("education") : "";
                        work = userJO.has("work") ? userJO.getString("work") : "";
                        hobbies = userJO.has("hobbies") ? userJO.getString("hobbies") : "";
                        lat = userJO.has("lat") ? userJO.getString("lat") : "";
                        payableAndroid = userJO.has("payableAndroid") ? userJO.getString("payableAndroid") : "";
                        // paytimeAndroid defaults to 0, and vip, just below, to the string 1 when
                        // their keys are missing.
                        paytimeAndroid = userJO.has("paytimeAndroid") ? userJO.getInt("paytimeAndroid") : 0;
                        vip = userJO.has("vip") ? userJO.getString("vip") : "1";
                        gender = userJO.has("gender") ? userJO.getString("gender") : "";
                        // Only the exact, lowercase male yields true. A missing gender gives an
                        // empty string and so false.
                        isMale = gender.equals("male");
                        online = userJO.has("online") ? userJO.getString("online") : "";
                        block = new ArrayList<>();



                        // Block ids are copied in array order; the list is empty, not null, when
                        // the key is absent.
                        if (userJO.has("block")) {
                            JSONArray blockJA = userJO.getJSONArray("block");
                            for (int b = 0; b < blockJA.length(); b++) {
                                block.add(blockJA.getString(b));
                            }
                        }


                        // Arguments are positional and follow the People constructor's order, not
                        // the parse order above.
                        People user = new People(_id,about, first_name, picture, picture1, picture2, picture3, picture4, email, birthday, education, work, hobbies,location, androidID, iosID,vip, lat, search,startDate,endDate,startDateSearch,endDateSearch, block, online,isMale,payableAndroid,paytimeAndroid, context);

                        // Runs only after the full parse has succeeded, so the stored profile is
                        // never half built.
                        new Me(user,context).saveMe();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        makeToast(context.getString(R.string.error));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors and HTTP error statuses share the parse-failure toast.
                    error.printStackTrace();
                    makeToast(context.getString(R.string.error));
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The token is looked up from Me each time Volley asks for headers.
                    params.put("Authorization",new Me(context).loadToken());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };


            // Queuing starts the request in the background, and makeRequest returns before any
            // response arrives.
            queue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
            makeToast(context.getString(R.string.error));
        }

    }

    /**
     * runOnUiThread lets the toast be shown from whichever thread reports the error.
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
