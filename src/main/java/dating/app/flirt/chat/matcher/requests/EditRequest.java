/*
 * Uploads profile edits in a background task and saves the profile the server answers with.
 * makeRequest starts an AsyncTask. Its doInBackground builds a multipart form from the stored text
 * fields and any non-null photo files, posts it with the Authorization token from Me, parses the
 * reply into People and stores it. After that, onPostExecute clears two Me flags on the UI thread.
 * Failures during the call and the parsing show an error toast instead.
 */
package dating.app.flirt.chat.matcher.requests;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import dating.app.flirt.chat.matcher.R;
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

/**
 * Uploads the edited profile text and up to five photos as a multipart form. It then saves the
 * profile the server returns and starts TermsRequest.makeAfterEditRequest.
 */
public class EditRequest {

    private Activity context;
    private String education;
    private String work;
    private String hobbies;
    private String name;
    private String about;
    /**
     * Sent under the form key locale, not language.
     */
    private String language;
    private String _id;
    /**
     * A null photo file leaves that slot out of the form; the other four files work the same way.
     */
    private File Photo;
    private File Photo1;
    private File Photo2;
    private File Photo3;
    private File Photo4;
    /**
     * The constructor does not set it. doInBackground writes it from the response gender, because
     * no local variable of that name hides it.
     */
    private Boolean isMale;
    private String packageName;
    private String version;
    /**
     * Held as a String. String.valueOf turns a null value into the text null in the form.
     */
    private String API_Version;


    public EditRequest(Activity context, String language, String education, String work,String hobbies,String name,String about,String _id, File Photo, File Photo1, File Photo2, File Photo3, File Photo4,String packageName,String version,String API_ver){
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
        this.version = version;
        this.API_Version = API_ver;
    }


    public void makeRequest(){

        // OkHttp's execute() blocks, and Android forbids network calls on the main thread, so the
        // upload runs on this task's background thread.
        @SuppressLint("StaticFieldLeak") AsyncTask t = new AsyncTask() {
            @Override
            protected void onPostExecute(Object o) {

                new Me(context).setCalledC(false);
                new Me(context).setCalledP(false);
            }

            @Override
            protected Object doInBackground(Object[] objects) {

                MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
                OkHttpClient client = new OkHttpClient();
                // Text parts go first. The field names here must match what the edit endpoint
                // reads.
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("_id", _id)
                        .addFormDataPart("name",name)
                        .addFormDataPart("work",work)
                        .addFormDataPart("hobbies",hobbies)
                        .addFormDataPart("about",about)
                        .addFormDataPart("education",education)
                        .addFormDataPart("locale",language)
                        .addFormDataPart("package_name",packageName)
                        .addFormDataPart("version",version)
                        .addFormDataPart("API_Version",String.valueOf(API_Version));


                // Each slot is added only when its file is set, under a fixed field name and file
                // name such as picture1 and picture1.jpg.
                if (Photo != null) {
                    builder.addFormDataPart("picture", "picture.jpg", RequestBody.create(MEDIA_TYPE_IMAGE, Photo));
                }
                if (Photo1 != null) {
                    builder.addFormDataPart("picture1", "picture1.jpg", RequestBody.create(MEDIA_TYPE_IMAGE, Photo1));
                }
                if (Photo2 != null) {
                    builder.addFormDataPart("picture2", "picture2.jpg", RequestBody.create(MEDIA_TYPE_IMAGE, Photo2));
                }
                if (Photo3 != null) {
                    builder.addFormDataPart("picture3", "picture3.jpg", RequestBody.create(MEDIA_TYPE_IMAGE, Photo3));
                }
                if (Photo4 != null) {
                    builder.addFormDataPart("picture4", "picture4.jpg", RequestBody.create(MEDIA_TYPE_IMAGE, Photo4));
                }
                RequestBody requestBody = builder.build();
                // The token is read from Me on the background thread just before the call.
                Request request = new Request.Builder()
                        .addHeader("Authorization",new Me(context).loadToken())
                        .url("https://server.example/api/user/edit")
                        .post(requestBody)
                        .build();

                try {
                    // Any HTTP status is parsed as JSON. A non-JSON error body makes the
                    // JSONObject constructor throw and ends in the toast.
                    Response response = client.newCall(request).execute();
                    JSONObject userJO = new JSONObject(response.body().string());


                    // These locals shadow the fields of the same names. From here on, about,
                    // education, work, hobbies, language and _id hold the server's values, not the
                    // submitted ones.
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
                    String lat;
                    String vip;
                    String search;
                    String androidID;
                    String iosID;
                    String startDate;
                    String endDate;
                    String startDateSearch;
                    String endDateSearch;
                    String _id;
                    String education;
                    String work;
                    String hobbies;
                    String language;
                    String payableAndroid;
                    int paytimeAndroid;
                    String online;
                    String gender;
                    List<String> block;


                    // _id is required: without it getString throws and nothing is saved.
                    _id = userJO.getString("_id");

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
                    lat = userJO.has("lat") ? userJO.getString("lat") : "";
                    // vip falls back to the string 1 and paytimeAndroid, below, to 0. The other
                    // text fields fall back to empty strings.
                    vip = userJO.has("vip") ? userJO.getString("vip") : "1";
                    search = userJO.has("search") ? userJO.getString("search") : "";
                    androidID = userJO.has("androidID") ? userJO.getString("androidID") : "";
                    iosID = userJO.has("iosID") ? userJO.getString("iosID") : "";
                    education = userJO.has("education") ? userJO.getString("education") : "";
                    work = userJO.has("work") ? userJO.getString("work") : "";
                    hobbies = userJO.has("hobbies") ? userJO.getString("hobbies") : "";
                    // Read from the response key language, which differs from the locale key used
                    // in the upload.
                    language = userJO.has("language") ? userJO.getString("language") : "";
                    payableAndroid = userJO.has("payableAndroid") ? userJO.getString("payableAndroid") : "";
                    paytimeAndroid = userJO.has("paytimeAndroid") ? userJO.getInt("paytimeAndroid") : 0;
                    online = userJO.has("online") ? userJO.getString("online") : "";
                    gender = userJO.has("gender") ? userJO.getString("gender") : "";
                    // True only for the exact string male; a missing or differently cased gender
                    // gives false.
                    isMale = gender.equals("male");
                    block = new ArrayList<>();


                    // Block ids are copied in order; with no block key the list stays empty.
                    if (userJO.has("block")) {
                        JSONArray blockJA = userJO.getJSONArray("block");
                        for (int b = 0; b < blockJA.length(); b++) {
                            block.add(blockJA.getString(b));
                        }
                    }

                    People user= new People(_id, about, first_name,picture,picture1, picture2, picture3, picture4, email, birthday,education, work, hobbies, location, androidID, iosID,vip, lat, search,startDate,endDate,startDateSearch,endDateSearch, block,online, isMale,payableAndroid,paytimeAndroid, context);

                    // The People constructor call above has no language argument, so language is
                    // set separately before saving.
                    user.setLanguage(language);

                    // Started before saveMe below, so at this point the newly parsed profile has
                    // not yet been stored.
                    new TermsRequest(context,_id).makeAfterEditRequest();


                    // Reached only when the whole response parsed. Failures show the error toast.
                    new Me(user,context).saveMe();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // makeToast hops to the UI thread, which is needed because this code runs on
                    // the background thread.
                    makeToast(context.getString(R.string.error));
                }

                // The result is unused; onPostExecute ignores its argument.
                return null;
            }
        };
        // Returns immediately; the upload and the flag reset both happen later.
        t.execute();

    }

    /**
     * Posts the toast through runOnUiThread so the background task can call it.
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
