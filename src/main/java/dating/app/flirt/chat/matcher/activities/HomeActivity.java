/*
 * Hosts the two main pages in a ViewPager and provides static helpers that store and read String
 * values in the default SharedPreferences. DetailActivity2 reads the monthly_paid flag through
 * getDefaults.
 */
package dating.app.flirt.chat.matcher.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.fragments.ChatFragmentTest;
import dating.app.flirt.chat.matcher.fragments.PeopleFragment2;

/**
 * The launcher: a ViewPager over the people cards (page 0) and the chat list (page 1). The String
 * extra "position" picks the page; ViewPager clamps numbers past the last page to it.
 */
public class HomeActivity extends AppCompatActivity {

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // The pages load when shown: this behaviour calls their setUserVisibleHint.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives the chat list. A fresh fragment is returned each
                // time the pager asks for a page.
                return position == 0 ? new PeopleFragment2() : new ChatFragmentTest();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // The extra must be digits or null, because parseInt throws on anything else; for example,
        // "1" opens the chat list.
        String position = getIntent().getStringExtra("position");
        if (position != null) {
            viewPager.setCurrentItem(Integer.parseInt(position));
        }
    }

    /**
     * apply() writes to disk in the background, but the in-memory value changes at once, so
     * getDefaults right after sees it.
     */
    public static void setDefaults(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns null for a key that has never been set, so callers must check before comparing.
     */
    public static String getDefaults(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
