/*
 * Sends the edited profile to the server in the background and, if the server accepts it, triggers
 * a refresh of the stored profile. makeRequest starts an AsyncTask. Its doInBackground builds a
 * multipart form from the constructor's fields, posts it with the stored token, and on a 2xx
 * answer calls TermsRequest.makeAfterEditRequest on the same background thread. onPostExecute then
 * clears Me's calledC and calledP flags on the main thread, whatever the outcome.
 */
package dating.app.flirt.chat.matcher.requests;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;

import dating.app.flirt.chat.matcher.utils.Me;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the profile edited in ProfileActivityDetail (text, birthday in Unix seconds, gender and
 * the photos given) as a multipart form. When the server accepts it, TermsRequest.makeAfterEditRequest
 * fetches and saves the updated profile.
 */
public class EditRequest3 {

    private Activity context;
    private String education;
    private long birthday;
    private String work;
    private String hobbies;
    private String name;
    private String about;
    private String _id;
    private File Photo;
    private File Photo1;
    private File Photo2;
    private File Photo3;
    private File Photo4;
    private boolean isMale;

    public EditRequest3(Activity context, String education, long birthday, String work, String hobbies, String name, String about, String _id, File Photo, File Photo1, File Photo2, File Photo3, File Photo4, boolean isMale) {
        this.context = context;
        this.education = education;
        this.birthday = birthday;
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
        this.isMale = isMale;
    }

    public void makeRequest() {

        // The anonymous task keeps this object, and through it the Activity, reachable until the
        // upload and the refresh call have returned.
        @SuppressLint("StaticFieldLeak") AsyncTask t = new AsyncTask() {
            @Override
            protected void onPostExecute(Object o) {
                // This runs only after doInBackground has returned, so after the refresh call.
                // Both flags are reset even when the upload failed or threw.
                new Me(context).setCalledC(false);
                new Me(context).setCalledP(false);
            }

            @Override
            protected Object doInBackground(Object[] objects) {

                MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
                OkHttpClient client = new OkHttpClient();
                // The birthday long becomes its decimal text, so 700000000 is sent as "700000000",
                // and the boolean becomes "male" or "female".
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("_id", _id)
                        .addFormDataPart("name", name)
                        .addFormDataPart("work", work)
                        .addFormDataPart("hobbies", hobbies)
                        .addFormDataPart("about", about)
                        .addFormDataPart("education", education)
                        .addFormDataPart("birthday", String.valueOf(birthday))
                        .addFormDataPart("gender", isMale ? "male" : "female");

                // A null photo adds no part, so the form carries only the pictures that were
                // given.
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
                Request request = new Request.Builder()
                        .addHeader("Authorization", new Me(context).loadToken())
                        .url("https://server.example/api/user/edit")
                        .post(builder.build())
                        .build();

                try {
                    // execute() blocks this background thread until the server answers or the call
                    // fails.
                    Response response = client.newCall(request).execute();
                    boolean saved = response.isSuccessful();
                    // Closing frees the connection. The body is never read; only the status code
                    // decides.
                    response.close();
                    // The refresh reads back and saves the whole profile, gender included.
                    if (saved) {
                        new TermsRequest(context, _id).makeAfterEditRequest();
                    }
                } catch (Exception ex) {
                    // Network and server errors are only printed: no refresh happens, and nothing
                    // is retried or shown to the user.
                    ex.printStackTrace();
                }
                return null;
            }
        };
        t.execute();
    }
}
