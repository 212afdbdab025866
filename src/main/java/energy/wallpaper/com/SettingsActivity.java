package energy.wallpaper.com;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the scaling mode in the default shared preferences that the wallpaper service reads.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
