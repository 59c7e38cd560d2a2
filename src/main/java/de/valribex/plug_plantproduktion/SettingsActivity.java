package de.valribex.plug_plantproduktion;

import android.preference.PreferenceActivity;

import java.util.List;

/**
 * Lists the preference screens; each header opens SettingsFragment with the name of its
 * preference XML in the extra "resource".
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return SettingsFragment.class.getName().equals(fragmentName);
    }
}
