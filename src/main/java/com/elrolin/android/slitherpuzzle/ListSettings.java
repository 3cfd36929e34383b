/*
 * Keeps the list filter in the default shared preferences under "queryOption" as a string, and
 * getQueryOption turns it into the int the lists use. The settings screen writes the summary from
 * the chosen entry when it opens and again on each change.
 */
package com.elrolin.android.slitherpuzzle;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Chooses which puzzles the lists show: 0 all, 1 unsolved only, 2 solved only.
 */
public class ListSettings extends PreferenceActivity {
	static public int getQueryOption(Context context) {
		// With nothing stored yet the default "0" applies, so a fresh install lists every puzzle.
		String value = PreferenceManager.getDefaultSharedPreferences(context).getString("queryOption", "0");
		return Integer.parseInt(value);
	}

	private void updateSummary( ListPreference pref, String value ) {
		// findIndexOfValue gives -1 for a value that is not one of the entries, and then the
		// summary is left as it was.
		int index = pref.findIndexOfValue( value );
		if( index >= 0 ) {
			// For example, value "1" at index 1 gives the summary text followed by that entry's
			// label in brackets.
			pref.setSummary( getString( R.string.summary_list_preference ) + "(" + pref.getEntries()[index] + ")");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.list_settings);

		ListPreference pref = (ListPreference) findPreference("queryOption");
		// Shows the stored choice before the user changes anything.
		updateSummary( pref, pref.getValue() );
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object value) {
				// The listener runs before the new value is stored, so it takes the value it is
				// passed rather than pref.getValue().
				updateSummary( (ListPreference)preference, value.toString() );
				// Returning true lets the preference store the new value.
				return true;
			}
		});
	}
}
