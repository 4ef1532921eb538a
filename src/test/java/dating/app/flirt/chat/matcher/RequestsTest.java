/*
 * Tests of the request classes that no screen sends. Each test signs a user in, fires one request
 * with makeRequest and waits for its effect. The effect is checked through the profile Me saves
 * locally, through log output or toasts, or by querying the backend's user endpoints over
 * HttpURLConnection with the saved token. The small helpers wrap checked IOExceptions as
 * AssertionErrors so that they can run inside await's lambdas.
 */
package dating.app.flirt.chat.matcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import dating.app.flirt.chat.matcher.models.People;
import dating.app.flirt.chat.matcher.requests.DeletePhotoRequest;
import dating.app.flirt.chat.matcher.requests.DeleteRequest;
import dating.app.flirt.chat.matcher.requests.EditRequest;
import dating.app.flirt.chat.matcher.requests.LocationRequest;
import dating.app.flirt.chat.matcher.requests.PictureRequest;
import dating.app.flirt.chat.matcher.requests.ReverseReviewRequest;
import dating.app.flirt.chat.matcher.requests.ReviewRequest;
import dating.app.flirt.chat.matcher.requests.SearchRequest;
import dating.app.flirt.chat.matcher.requests.TermsRequest;
import dating.app.flirt.chat.matcher.requests.TokenRequest;
import dating.app.flirt.chat.matcher.utils.Me;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The requests no screen of the app makes, each against the backend stand-in. */
public class RequestsTest extends AppTest {

    @Test
    public void tokenRequestRegistersTheDevice() {
        String id = signIn("Tereza", "female", "02/03/1991");
        new TokenRequest(host, id, "device-" + id).makeRequest();
        // The request's effect shows only in the logged response body, which must be the backend's
        // ok message.
        await("the backend's answer", () -> ShadowLog.getLogsForTag("Response").stream()
                .anyMatch(log -> log.msg.equals("{\"message\":\"ok\"}")));
    }

    @Test
    public void deleteRequestRemovesTheAccount() throws Exception {
        signIn("Dita", "female", "02/03/1991");
        Me me = new Me(host);
        String token = me.loadToken();
        // The token opens the profile endpoint (200) before the delete.
        assertEquals(200, open("https://api.example/api/user/me", token).getResponseCode());
        new DeleteRequest(host, me.loadId()).makeRequest();
        // Afterwards the same token is refused with 401, so the account is gone.
        await("the account deleted", () -> status("https://api.example/api/user/me", token) == 401);
    }

    @Test
    public void editRequestSavesTheProfileAndUploadsAPhotoTheBackendServes() throws Exception {
        String id = signIn("Edita", "female", "02/03/1991");
        byte[] photo = randomBytes();
        // picture1 is null, so only the main photo is uploaded.
        edit(id, photo, null);
        People profile = new Me(host).loadMe();
        assertEquals("Edith", profile.getFirst_name());
        assertEquals("Loves rivers", profile.getAbout());
        assertEquals("Ferry captain", profile.getWork());
        // The stored picture is a URL the backend serves. Its bytes must match the uploaded random
        // ones exactly.
        try (InputStream in = open(profile.getPicture(), "").getInputStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void editRequestKeepsTheGender() throws Exception {
        String id = signIn("Emil", "male", "02/03/1991");
        Me me = new Me(host);
        // The work, hobbies and school texts are empty, and no photos are sent. Nothing in the
        // call names a gender.
        new EditRequest(host, "en", "", "", "", "Emil", "Rows boats", id,
                null, null, null, null, null, "dating.app.flirt.chat.matcher", "3.0.181", "35").makeRequest();
        // The main looper stays still, so the refresh it starts can't save: this is its own save.
        long deadline = System.currentTimeMillis() + 20000;
        // Polls every 10 ms and fails after 20 seconds.
        while (!"Rows boats".equals(me.loadMe().getAbout())) {
            assertTrue("EditRequest's save", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        // The male sign-in's gender of true survives an edit that never mentions it.
        assertEquals(true, me.loadMe().getGender());
    }

    @Test
    public void pictureRequestSaysWhenTheUploadFails() {
        String id = signIn("Pia", "female", "02/03/1991");
        // The file named here is never written, so the upload fails and shows the error toast.
        new PictureRequest(host, id, id, "Pia", "Pia", "", new File(host.getCacheDir(), "gone.jpg")).makeRequest();
        await("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletePhotoRequestEmptiesTheChosenSlot() throws Exception {
        String id = signIn("Fotie", "female", "02/03/1991");
        // Fills picture and picture1 so that slot 1 has something to delete.
        edit(id, randomBytes(), randomBytes());
        Me me = new Me(host);
        String kept = me.loadMe().getPicture();
        // Slot 1 maps to picture1. The main picture must stay unchanged.
        new DeletePhotoRequest(host, 1, id).makeRequest();
        await("the photo deleted", () -> me.loadMe().getPicture1().isEmpty());
        assertEquals(kept, me.loadMe().getPicture());
        // The backend stores the emptied slot as an empty string.
        assertEquals("", profile(me.loadToken()).getString("picture1"));
    }

    @Test
    public void searchRequestStoresTheSearch() throws Exception {
        String id = signIn("Sara", "female", "02/03/1991");
        String token = new Me(host).loadToken();
        // The two times are sent as numbers and come back from the backend as strings.
        new SearchRequest(host, id, "Vienna", 1700000000L, 1700600000L).makeRequest();
        await("the search stored", () -> "Vienna".equals(profile(token).optString("search")));
        JSONObject stored = profile(token);
        assertEquals("1700000000", stored.getString("startDateSearch"));
        assertEquals("1700600000", stored.getString("endDateSearch"));
    }

    @Test
    public void locationRequestStoresThePlace() throws Exception {
        String id = signIn("Lea", "female", "02/03/1991");
        Me me = new Me(host);
        // Place, times and link are stored on the backend, and the place also reaches the local
        // profile.
        new LocationRequest(host, id, "Brno", 1700000000L, 1700600000L, "https://maps.example/brno").makeRequest();
        await("the saved place", () -> "Brno".equals(me.loadMe().getLocation()));
        JSONObject stored = profile(me.loadToken());
        assertEquals("https://maps.example/brno", stored.getString("locationUrl"));
        assertEquals("1700000000", stored.getString("startDate"));
        assertEquals("1700600000", stored.getString("endDate"));
    }

    @Test
    public void reverseReviewRequestReviewsFromTheOtherSideAndMakesAMatch() throws Exception {
        String other = signIn("Otto", "male", "02/03/1991");
        String mine = signIn("Mia", "female", "02/03/1991");
        String token = new Me(host).loadToken();
        String accepted = "https://api.example/api/user/accepted?_id=" + mine;
        // One review goes from each side, so both have said yes.
        new ReviewRequest(host, mine, other, "yes").makeRequest();
        new ReverseReviewRequest(host, mine, other, "yes").makeRequest();
        // The accepted list is read with her token and her id.
        await("the match", () -> body(accepted, token).contains(other));
        // Exactly one match, and it is the other user.
        JSONArray matches = new JSONArray(body(accepted, token));
        assertEquals(1, matches.length());
        assertEquals("Otto", matches.getJSONObject(0).getString("first_name"));
    }

    @Test
    public void termsRequestFetchesTheTerms() {
        String id = signIn("Tina", "female", "02/03/1991");
        new TermsRequest(host, id).makeRequest();
        // Its answer is read and dropped: only the backend's log shows it was served.
        File log = Paths.get(System.getProperty("jdk.net.hosts.file")).resolveSibling("server.log").toFile();
        await("the terms served", () -> {
            try {
                // A line with the GET path, her id and status 200 shows that the terms were
                // served.
                return Files.readString(log.toPath()).contains("GET /api/user/user/terms?_id=" + id + " 200");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Uploads the photos (picture, picture1) with new texts through EditRequest; waits for the saved profile. */
    private void edit(String id, byte[] picture, byte[] picture1) throws IOException {
        File file = write(picture);
        File file1 = picture1 == null ? null : write(picture1);
        Me me = new Me(host);
        // Clears earlier starts so that the check below sees the one the refresh makes.
        shadowOf(host).clearNextStartedActivities();
        // First name, about, work and hobbies change. The last three arguments are the package
        // name and the version strings the request sends.
        new EditRequest(host, "en", "Charles University", "Ferry captain", "rivers", "Edith", "Loves rivers", id,
                file, file1, null, null, null, "dating.app.flirt.chat.matcher", "3.0.181", "35").makeRequest();
        // The refresh it starts (TermsRequest.makeAfterEditRequest) ends by opening HomeActivity.
        await("the refreshed profile", () -> shadowOf(host).peekNextStartedActivity() != null
                && "Loves rivers".equals(me.loadMe().getAbout())
                && !me.loadMe().getPicture().isEmpty() && (file1 == null || !me.loadMe().getPicture1().isEmpty()));
    }

    private File write(byte[] bytes) throws IOException {
        // Written to the app's cache directory, which is where the request reads it from.
        File file = File.createTempFile("photo", ".jpg", host.getCacheDir());
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static byte[] randomBytes() {
        // 2048 random bytes, so a correct round trip cannot match by chance.
        byte[] bytes = new byte[2048];
        new Random().nextBytes(bytes);
        return bytes;
    }

    private static HttpURLConnection open(String url, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The saved token is sent as the Authorization header. An empty token is used for the
        // public photo URL.
        connection.setRequestProperty("Authorization", token);
        return connection;
    }

    private static int status(String url, String token) {
        try {
            // getResponseCode makes the request. An IOException becomes a failed assertion.
            return open(url, token).getResponseCode();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String body(String url, String token) {
        try (InputStream in = open(url, token).getInputStream()) {
            // Reads the whole body as UTF-8. A status that makes getInputStream throw fails the
            // test.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The user's profile as the backend stores it. */
    private static JSONObject profile(String token) {
        try {
            // The backend wraps the profile in a "data" object.
            return new JSONObject(body("https://api.example/api/user/me", token)).getJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
