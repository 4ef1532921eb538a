/*
 * Reuses ReviewRequest's call unchanged; only the url field differs, and it is overwritten after
 * the super constructor has run.
 */
package dating.app.flirt.chat.matcher.requests;

import android.app.Activity;

/**
 * Reports a user: the same call as ReviewRequest, {user, target, result}, posted to the report
 * endpoint.
 */
public class ReportRequest extends ReviewRequest {

    public ReportRequest(Activity context, String user, String target, String result) {
        super(context, user, target, result);
        url = "https://api.example/api/user/report";
    }
}
