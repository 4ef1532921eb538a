/*
 * Assigns the six @BindView fields of ProfileActivityDetail from a view hierarchy and sets them
 * back to null on unbind.
 */
package dating.app.flirt.chat.matcher.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dating.app.flirt.chat.matcher.R;

public class ProfileActivityDetail_ViewBinding implements Unbinder {
  private ProfileActivityDetail target;

  public ProfileActivityDetail_ViewBinding(ProfileActivityDetail target) {
    // Uses the window's decor view as the search root, so each id is looked up across the whole
    // window content.
    this(target, target.getWindow().getDecorView());
  }

  public ProfileActivityDetail_ViewBinding(ProfileActivityDetail target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type throws, and the message
    // names the field.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.birthday = Utils.findRequiredViewAsType(source, R.id.birthday, "field 'birthday'", TextView.class);
    target.about = Utils.findRequiredViewAsType(source, R.id.et_about, "field 'about'", EditText.class);
    target.work = Utils.findRequiredViewAsType(source, R.id.et_work, "field 'work'", EditText.class);
    target.school = Utils.findRequiredViewAsType(source, R.id.et_school, "field 'school'", EditText.class);
    target.hobbies = Utils.findRequiredViewAsType(source, R.id.et_hobbies, "field 'hobbies'", EditText.class);
  }

  @Override
  public void unbind() {
    ProfileActivityDetail target = this.target;
    // A second unbind throws, because target is nulled before the fields are cleared; the cleared
    // fields stop the activity holding on to its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.birthday = null;
    target.about = null;
    target.work = null;
    target.school = null;
    target.hobbies = null;
  }
}
