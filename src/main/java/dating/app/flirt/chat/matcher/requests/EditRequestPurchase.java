/*
 * Updates the user's payment fields on the server with a multipart POST on an AsyncTask background
 * thread, and can attach up to five optional image files. The Authorization header is the string
 * from new Me(context).loadToken(). The JSON reply is read into a People object, where missing
 * text fields become empty strings, "vip" defaults to "1" and "paytimeAndroid" to 0. The People
 * object is handed to new Me(people, context).saveMe() after TermsRequest.makeAfterEditRequest()
 * is started. onPostExecute then resets two flags on the UI thread, whether or not the request
 * succeeded.
 */
package dating.app.flirt.chat.matcher.requests;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.utils.Me;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditRequestPurchase {


    /**
     * Server id of the user; it is sent as the "_id" form part.
     */
    private String _id;
    private Activity context;
    /**
     * Optional image files: each non-null one becomes its own multipart part, named "picture"
     * through "picture4".
     */
    private File Photo;
    private File Photo1;
    private File Photo2;
    private File Photo3;
    private File Photo4;
    private String about;
    private String education;
    private String hobbies;
    private String name;
    private String work;

    private String language;

    private String packageName;
    private String version;
    private String payableAndroid;
    /**
     * Sent as text through String.valueOf, so 30 goes out as "30".
     */
    private int paytimeAndroid;
    private String paidAndroid1Day;
    private Boolean isMale;

    /**
     * Only the context, the id and the three payment values come in as arguments, and those are
     * the values the request sends as plain form parts.
     */
    public EditRequestPurchase(Activity context, String _id, String payableAndroid,
                               int paytimeAndroid, String paidAndroid1Day ) {

        this.context = context;
        this.education = education;
        this.language = language;
        this.work = work;
        this.hobbies = hobbies;
        this.name = name;
        this.about = about;
        this._id = _id;
        this.Photo = Photo;
        this.Photo1 = Photo1;
        this.Photo2 = Photo2;
        this.Photo3 = Photo3;
        this.Photo4 = Photo4;
        this.packageName = packageName;
        this.payableAndroid = payableAndroid;
        this.paytimeAndroid = paytimeAndroid;
        this.paidAndroid1Day = paidAndroid1Day;
        this.version = version;
    }


    /**
     * Returns at once; the upload, the parsing and the saving all happen later on the AsyncTask
     * worker thread, and onPostExecute runs after them.
     */
    public void makeRequest() {

        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                // One media type serves all five photo parts, whatever the files actually hold.
                MediaType MEDIA_TYPE = MediaType.parse("image/*");
                // A new client is built for each call, so no connection pool or settings are
                // shared between requests.
                OkHttpClient client = new OkHttpClient();

                RequestBody requestBody = null;
                // The four text parts are always present; the photo parts below are appended to
                // this same builder before it is built.
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("_id", _id)
                        .addFormDataPart("payableAndroid", payableAndroid)
                        .addFormDataPart("paytimeAndroid", String.valueOf(paytimeAndroid))
                        .addFormDataPart("paidAndroid1Day", paidAndroid1Day);
                // A null file is skipped, so the server sees only the pictures that were set; for
                // example, with only Photo2 set, the form holds the four text parts plus
                // "picture2".
                if (Photo != null) {
                    builder.addFormDataPart("picture", "picture.jpg",
                            RequestBody.create(MEDIA_TYPE, Photo));
                }
                if (Photo1 != null) {
                    builder.addFormDataPart("picture1", "picture1.jpg",
                            RequestBody.create(MEDIA_TYPE, Photo1));
                }
                if (Photo2 != null) {
                    builder.addFormDataPart("picture2", "picture2.jpg",
                            RequestBody.create(MEDIA_TYPE, Photo2));
                }
                if (Photo3 != null) {
                    builder.addFormDataPart("picture3", "picture3.jpg",
                            RequestBody.create(MEDIA_TYPE, Photo3));
                }
                if (Photo4 != null) {
                    builder.addFormDataPart("picture4", "picture4.jpg",
                            RequestBody.create(MEDIA_TYPE, Photo4));
                }

                // build() freezes the form; any part added after this line would not be sent.
                requestBody = builder.build();


                // The token is read at send time, so the request uses whatever token is stored
                // when the background work runs.
                Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(context).loadToken())
                        .url("https://backend.example/api/user/edit")
                        .post(requestBody)
                        .build();

                try {
                    // execute() blocks until the reply arrives, which is allowed here only because
                    // doInBackground runs off the UI thread.
                    Response response = client.newCall(request).execute();
                    // A body that is not a JSON object throws here, and control jumps to the catch
                    // with nothing saved.
                    JSONObject jason = new JSONObject(response.body().string());
                    // "_id" is the only field read without a has() check; if it is missing,
                    // getString throws and the profile is not saved.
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
                    String startDate = jason.has("startDate") ? jason.getString("startDate") : "";
                    String endDate = jason.has("endDate") ? jason.getString("endDate") : "";
                    String startDateSearch = jason.has("startDateSearch") ? jason.getString("startDateSearch") : "";
                    String endDateSearch = jason.has("endDateSearch") ? jason.getString("endDateSearch") : "";
                    String location = jason.has("location") ? jason.getString("location") : "";
                    String search = jason.has("search") ? jason.getString("search") : "";
                    String androidID = jason.has("androidID") ? jason.getString("androidID") : "";
                    String iosID = jason.has("iosID") ? jason.getString("iosID") : "";
                    String lat = jason.has("lat") ? jason.getString("lat") : "";
                    // Unlike the other text fields, a missing "vip" becomes "1" rather than an
                    // empty string.
                    String vip = jason.has("vip") ? jason.getString("vip") : "1";
                    String edu = jason.has("education") ? jason.getString("education") : "";
                    String w = jason.has("work") ? jason.getString("work") : "";
                    String h = jason.has("hobbies") ? jason.getString("hobbies") : "";
                    String language = jason.has("language") ? jason.getString("language") : "";
                    String payableAndroid = jason.has("payableAndroid") ? jason.getString("payableAndroid") : "";
                    // getInt throws if the value cannot be read as a number, which abandons the
                    // whole save; a missing key gives 0.
                    int paytimeAndroid = jason.has("paytimeAndroid") ? jason.getInt("paytimeAndroid") : 0;
                    String online = jason.has("online") ? jason.getString("online") : "";
                    List<String> block = new ArrayList<>();
                    // A missing "block" array leaves the list empty rather than null; for example,
                    // ["a","b"] yields a list of two ids in the same order.
                    if (jason.has("block")) {
                        JSONArray arrayBlock = jason.getJSONArray("block");
                        for (int j = 0; j < arrayBlock.length(); j++) {
                            String s = arrayBlock.getString(j);
                            block.add(s);
                        }
                    }

                    People people = new People(_id, about, name, picture, picture1, picture2, picture3, picture4, email,
                            birthday, edu, w, h, location, androidID, iosID, vip, lat, search, startDate, endDate,
                            startDateSearch, endDateSearch, block, online, isMale,
                             payableAndroid, paytimeAndroid, context);

                    // Language is not a constructor argument, so it must be set on the People
                    // object before it is saved.
                    people.setLanguage(language);

                    // The terms request is started before the local save, so it runs even if
                    // saveMe() later throws.
                    new TermsRequest(context, _id).makeAfterEditRequest();

                    Me me = new Me(people, context);
                    me.saveMe();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread after doInBackground returns, including after a caught
                // failure, so both flags are always cleared to false.
                new Me(context).setCalledC(false);
                new Me(context).setCalledP(false);
            }
        }.execute();
    }

    /**
     * Posts the toast to the UI thread, so it can be called from the background thread as well.
     */
    private void makeToast(final String string) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, string, Toast.LENGTH_LONG).show();
            }
        });
    }


}
