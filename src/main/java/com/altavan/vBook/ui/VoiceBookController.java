/*
 * Controller for the free edition: it builds the main layout around a PageView, attaches an
 * AdManager on creation, keeps a partial wake lock, and routes menu, context-menu and settings
 * actions. While the ad is visible only Exit works from the menu and context items are refused;
 * AdManager calls pauseReading and resumeReading as it shows and hides the ad. Actions that change
 * the open book or settings are blocked while speech is playing.
 */
package com.altavan.vBook.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.altavan.common.c.AdException;
import com.altavan.vBook.AppConfig;
import com.altavan.vBook.AppSettings;
import com.altavan.vBook.Edition;
import com.altavan.vBook.R;
import com.altavan.vBook.andriod.ui.VBookController;
import com.altavan.vBook.andriod.ui.view.PageView;

public class VoiceBookController extends VBookController {
	private AdManager adManager;
	private PowerManager.WakeLock wakeLock;

	public VoiceBookController(Activity activity) {
		super(activity);
	}

	private void openProPage() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://details?id=com.example.vBookPro"));
		activity.startActivity(i);
	}

	private void openSettings() {
		Intent intent = new Intent(activity, SettingsActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void initLayout(Activity activity) {
		activity.setContentView(R.layout.main);
		titleBarLayout = activity.findViewById(R.id.titleBarLayout);
		titleBarTextView = activity.findViewById(R.id.titleBarTextView);
		pageView = new PageView(activity);
		pageView.setTextSize(AppSettings.getInstance().getTextSize());
		LinearLayout bookLayout = activity.findViewById(R.id.mainBookView);
        bookLayout.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppConfig.setEdition(Edition.VBOOK_FREE);
		super.onCreate(savedInstanceState);
		adManager = new AdManager(this, handler);
		try {
			// init loads ad stats, builds the first ad and schedules refresh checks on handler; it
			// runs after the base onCreate.
			adManager.init();
		}
		catch (AdException e) {
			Log.e("VoiceBook", "APK file corrupted, exit!");
			exit();
		}
        PowerManager pm = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it is only taken if the
        // screen is on at creation, and released in onDestroy.
        if(pm!=null&&pm.isScreenOn()) {
        	wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "vBook");
        	wakeLock.acquire();
        }
	}

	@Override
	protected boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	protected boolean onOptionsItemSelected(MenuItem m) {
		// While the ad is shown, every item but Exit returns false, so other actions are ignored.
		if (adManager.isVisible()) {
			int id = m.getItemId();
			switch (id) {
				case R.id.exit: {
					exit();
					return true;
				}
			}
			return false;
		}

		switch (m.getItemId()) {
			case R.id.pro: {
				openProPage();
				return true;
			}
			case R.id.history: {
				historyManager.reload();
				showHistory();
				return true;
			}
			case R.id.open_file: {
				openFile();
				return true;
			}
			case R.id.speak: {
				speechController.togglePlay();
				return true;
			}
			case R.id.jumpTo: {
				showJumpTo();
				return true;
			}
			case R.id.sleep: {
				showSleepDialog();
				return true;
			}
			case R.id.settings: {
				openSettings();
				// Returns false after opening settings, unlike the other handled items.
				return false;
			}
			case R.id.exit: {
				exit();
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPrepareOptionsMenu(Menu menu) {
		// While speaking, opening files, history, settings and jumping are disabled, and the speak
		// item shows stop instead of start.
		menu.findItem(R.id.open_file).setEnabled(!speechController.isPlaying());
		menu.findItem(R.id.history).setEnabled(!speechController.isPlaying());
		menu.findItem(R.id.settings).setEnabled(!speechController.isPlaying());
		menu.findItem(R.id.jumpTo).setEnabled(!speechController.isPlaying());
		menu.findItem(R.id.speak).setTitle((!speechController.isPlaying()) ? R.string.start_speak : R.string.stop_speak);
		menu.findItem(R.id.speak).setIcon((!speechController.isPlaying()) ? R.drawable.play : R.drawable.pause);
	}

	@Override
	protected boolean onContextItemSelected(MenuItem item) {
		if (adManager.isVisible())
			return false;
		else
			return super.onContextItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adManager.onDestroy();
        if(wakeLock!=null) {
        	wakeLock.release();
        }
	}
	
	@Override
	public void onSettingsRequested() {
	    // Ignored while speech is playing, matching the disabled Settings menu item.
	    if(!speechController.isPlaying()) {
	        openSettings();
	    }
	}

	void pauseReading() {
		// Speech is stopped and the page view disabled while the ad is up; resumeReading only
		// re-enables the view.
		if(speechController.isPlaying())
			speechController.stopSpeaking(false);
		pageView.setEnabled(false);
	}

	void resumeReading() {
		pageView.setEnabled(true);
	}

}
