/*
 * Reads the game options from the default shared preferences through static getters, and shows the
 * settings screen loaded from R.xml.settings. List options are stored as strings and parsed to
 * ints, while switches are read as booleans, each with its own default. The inOutHelp option may
 * still be stored as a boolean: getInOutHelp accepts both forms, and onCreate rewrites a boolean
 * as a string before the screen loads. Each of the three list options shows its chosen entry in
 * its summary, refreshed whenever the value changes.
 */
package com.elrolin.android.slitherpuzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Settings extends PreferenceActivity {
	/**
	 * Stored as a string by a list preference; a value that is not a number makes parseInt throw
	 * NumberFormatException, and "0" is used when unset.
	 */
	static public int getBackgroundColor(Context context) {
		SharedPreferences sharedPreference =
				PreferenceManager.getDefaultSharedPreferences(context);
		String value = sharedPreference.getString("backgroundColor", "0");
		return Integer.parseInt(value);
	}
	
	static public int getOrientation(Context context) {
		SharedPreferences sharedPreference =
				PreferenceManager.getDefaultSharedPreferences(context);
		String value = sharedPreference.getString("orientation", "0");
		return Integer.parseInt(value);
	}
	
	/**
	 * On when never set, as are the cross, endpoint and numberHelp switches.
	 */
	static public boolean isSoundEnabled(Context context) {
		SharedPreferences sharedPreference =
				PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreference.getBoolean("soundEffect", true);
	}

	static public boolean isCrossEnabled(Context context) {
		SharedPreferences sharedPreference =
				PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreference.getBoolean("cross", true);
	}

	static public boolean isEndpointEnabled(Context context) {
		SharedPreferences sharedPreference =
				PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreference.getBoolean("endpoint", true);
	}

	/**
	 * A stored boolean true maps to 2 and false to 0, the same values onCreate writes when it
	 * converts the old form.
	 */
	static public int getInOutHelp(Context context) {
		String value;
		try {
			SharedPreferences sharedPreference =
					PreferenceManager.getDefaultSharedPreferences(context);
			value = sharedPreference.getString("inOutHelp", "0");
		} catch (ClassCastException ex) {
			// Value stored as a boolean
			SharedPreferences sharedPreference =
					PreferenceManager.getDefaultSharedPreferences(context);
			if( sharedPreference.getBoolean("inOutHelp", false) ) {
				return 2;
			} else {
				return 0;
			}
		}
		return Integer.parseInt(value);
	}

	static public boolean isNumberHelpEnabled(Context context) {
		SharedPreferences sharedPreference =
				PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreference.getBoolean("numberHelp", true);
	}


	/**
	 * Off unless set, as is fullScreen, unlike the switches above.
	 */
	static public boolean isUndoRedoEnabled(Context context) {
		SharedPreferences sharedPreference =
				PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreference.getBoolean("undoRedo", false);
	}

	static public boolean isFullScreenEnabled(Context context) {
		SharedPreferences sharedPreference =
				PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreference.getBoolean("fullScreen", false);
	}
	
	/**
	 * Appends the label at the index where the entry values equal value; a match at index 2 gives
	 * the summary followed by entries[2] in parentheses. With no match, the summary is left
	 * unchanged. The entries array must be at least as long as the values array.
	 */
	private void updateBackgroundColorSummary( ListPreference pref, String value ) {
		String summary = getResources().getString( R.string.summary_backgroundColor_preference );
		String[] entries = getResources().getStringArray(R.array.entries_colorList_preference);
		String[] values = getResources().getStringArray(R.array.entryvalues_colorList_preference);
		int index;
		for( index = 0; index < values.length; index++ ) {
			if( values[index].equals( value ) ) {
				pref.setSummary( summary + "(" + entries[index] + ")");
				break;
			}
		}
	}

	/**
	 * Same lookup, applied to the inOutHelp list.
	 */
	private void updateInOutSummary( ListPreference pref, String value ) {
		String summary = getResources().getString( R.string.summary_inout_preference );
		String[] entries = getResources().getStringArray(R.array.entries_inOutList_preference);
		String[] values = getResources().getStringArray(R.array.entryvalues_inOutList_preference);
		int index;
		for( index = 0; index < values.length; index++ ) {
			if( values[index].equals( value ) ) {
				pref.setSummary( summary + "(" + entries[index] + ")");
				break;
			}
		}
	}

	/**
	 * Same lookup, applied to the orientation list.
	 */
	private void updateOrientationSummary( ListPreference pref, String value ) {
		String summary = getResources().getString( R.string.summary_orientation_preference );
		String[] entries = getResources().getStringArray(R.array.entries_orientationList_preference);
		String[] values = getResources().getStringArray(R.array.entryvalues_orientationList_preference);
		int index;
		for( index = 0; index < values.length; index++ ) {
			if( values[index].equals( value ) ) {
				pref.setSummary( summary + "(" + entries[index] + ")");
				break;
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getBaseContext();
		// Reading the key as a string throws ClassCastException when the older boolean form is
		// stored.
		try {
			SharedPreferences sharedPreference =
					PreferenceManager.getDefaultSharedPreferences(context);
			sharedPreference.getString("inOutHelp", "0");
		} catch (ClassCastException ex) {
			// Value stored as a boolean
			SharedPreferences sharedPreference =
					PreferenceManager.getDefaultSharedPreferences(context);
			boolean value = sharedPreference.getBoolean("inOutHelp", false);
			// Convert the old parameter
			sharedPreference.edit().putString("inOutHelp", value ? "2" : "0").commit();
		}
		
		// Loaded after the conversion, so the list preference bound to inOutHelp finds a string
		// value.
		addPreferencesFromResource(R.xml.settings);
		
		ListPreference pref = (ListPreference) findPreference("inOutHelp");
		String value = pref.getValue();
		updateInOutSummary( pref, value );
		// The listener runs before the new value is stored, so the summary uses the value passed
		// in; returning true lets that value be saved.
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object value) {
				updateInOutSummary( (ListPreference)preference, value.toString() );
				return true;
			}
		});
		
		// Same pattern as above: show the current choice now, then refresh the summary on every
		// change.
		pref = (ListPreference) findPreference("backgroundColor");
		value = pref.getValue();
		updateBackgroundColorSummary( pref, value );
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object value) {
				updateBackgroundColorSummary( (ListPreference)preference, value.toString() );
				return true;
			}
		});

		pref = (ListPreference) findPreference("orientation");
		value = pref.getValue();
		updateOrientationSummary( pref, value );
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object value) {
				updateOrientationSummary( (ListPreference)preference, value.toString() );
				return true;
			}
		});
	}

}
