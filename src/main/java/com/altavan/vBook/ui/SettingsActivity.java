/*
 * Shows the settings screen, loaded from one of two preference resources depending on whether the
 * built-in option is enabled. The music-file and background-image preferences open a file browser
 * filtered by extension and starting from the stored path; the chosen path is written back under
 * the clicked preference's key and shown as its summary. pendingPreference carries the clicked
 * preference from onPreferenceClick to onActivityResult, since both pickers use request code 100.
 * Any other preference with this listener opens the About screen.
 */
package com.altavan.vBook.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;

import com.altavan.common.android.ui.FileBrowser;
import com.altavan.vBook.AppConfig;
import com.altavan.vBook.R;
import com.altavan.vBook.andriod.ui.AboutActivity;

public class SettingsActivity extends PreferenceActivity implements OnPreferenceClickListener {
	private Preference pendingPreference;

	private void openAbout() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	private void pickMusicFile(String filePath) {
		final Intent intent = new Intent(this, FileBrowser.class);
		final String[] extensions = { ".mp3" };
		// The browser takes the allowed suffixes as a string array under fileSuffix.
		intent.putExtra("fileSuffix", extensions);
		if (filePath != null)
			intent.putExtra("filePath", filePath);
		startActivityForResult(intent, 100);
	}

	private void pickBackgroundImage(String filePath) {
		final Intent intent = new Intent(this, FileBrowser.class);
		final String[] extensions = { ".png", ".jpg", ".jpeg", ".gif" };
		intent.putExtra("fileSuffix", extensions);
		if (filePath != null)
			intent.putExtra("filePath", filePath);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the stored value and summary unchanged.
		if (100 == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getStringExtra("filePath");
				if (pendingPreference != null) {
					pendingPreference.setSummary(result);
					SharedPreferences.Editor editor = pendingPreference.getSharedPreferences().edit();
					editor.putString(pendingPreference.getKey(), result);
					editor.commit();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppConfig.isBuiltInEnabled()) {
			addPreferencesFromResource(R.xml.preferences);
		}
		else {
			addPreferencesFromResource(R.xml.preferences_no_built_in);
		}

		// Both resources must define these three keys: findPreference returns null for a missing
		// key, and the next call would throw.
		Preference pref = getPreferenceManager().findPreference("settings_background_music_file");
		String s = pref.getSharedPreferences().getString("settings_background_music_file", null);
		if (s != null) {
			pref.setSummary(s);
		}
		pref.setOnPreferenceClickListener(this);

		pref = getPreferenceManager().findPreference("settings_backgroundFile");
		s = pref.getSharedPreferences().getString("settings_backgroundFile", null);
		if (s != null) {
			pref.setSummary(s);
		}
		pref.setOnPreferenceClickListener(this);

		pref = getPreferenceManager().findPreference("settings_help");
		pref.setOnPreferenceClickListener(this);

	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if ("settings_background_music_file".equals(key)) {
			this.pendingPreference = preference;
			pickMusicFile(preference.getSharedPreferences().getString("settings_background_music_file", null));
		}
		else if ("settings_backgroundFile".equals(key)) {
			this.pendingPreference = preference;
			pickBackgroundImage(preference.getSharedPreferences().getString("settings_backgroundFile", null));
		}
		else {
			openAbout();
		}
		return true;
	}
}
