/*
 * Checks three settings: a background image picked through the file browser is saved, shown as the
 * preference's summary and drawn behind the page; the sleep timer stops reading when it runs out;
 * and disabling HTML removes its suffixes from the supported list.
 */
package com.altavan.vBook.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.altavan.common.d.FileUtils;
import com.altavan.vBook.Books;
import com.altavan.vBook.Launcher;
import com.altavan.vBook.util.PreferenceUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @SuppressWarnings("deprecation")
    public void aPickedBackgroundImageIsStoredShownAsSummaryAndOnThePage() throws Exception
    {
        Launcher launcher = new Launcher().start();
        File image = new File(folder.getRoot(), "bg.png");
        // A 4 by 4 PNG is written to the temporary folder as the image to pick.
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(
            android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(image));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference preference = settings.findPreference("settings_backgroundFile");
        // Calling the click handler directly opens the file browser, limited to image suffixes.
        settings.onPreferenceClick(preference);
        Intent request = shadowOf(settings).peekNextStartedActivityForResult().intent;
        assertArrayEquals(new String[] { ".png", ".jpg", ".jpeg", ".gif" }, request.getStringArrayExtra("fileSuffix"));
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("filePath", image.getPath()));

        assertEquals(image.getPath(), preference.getSummary());
        assertEquals(image.getPath(), PreferenceUtils.getPreferences(settings).getString("settings_backgroundFile", null));
        // Pausing and resuming the main screen is expected to load the new background onto the
        // page view.
        launcher.controller.pause().resume();
        assertTrue(((View) launcher.page().getParent()).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void theSleepTimerStopsReadingWhenItsTimeIsUp() throws Exception
    {
        // The day's ad clicks are used up, so no ad window stops reading first.
        PreferenceUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("ad_click_count", 6)
            .putLong("ad_last_time", System.currentTimeMillis()).commit();
        Launcher launcher = new Launcher().start();
        launcher.menu("open_file");
        launcher.pick(Books.write(folder.newFile("a.txt"), "A page to read.".getBytes("UTF-8")).getPath());
        launcher.activity.onOptionsItemSelected(launcher.item("speak"));
        // The engine is made on the reading thread; once it is, it is kept from ever finishing.
        TextToSpeech engine;
        // Polls from the test thread, 5 ms at a time, until both the engine and its progress
        // listener exist.
        while ((engine = ShadowTextToSpeech.getLastTextToSpeechInstance()) == null || shadowOf(engine).getUtteranceProgressListener() == null)
        {
            Thread.sleep(5);
        }
        // With no listener, the end of the utterance is never reported, so only the timer can stop
        // reading.
        engine.setOnUtteranceProgressListener(null);
        launcher.menu("sleep");
        // Row 0 of the sleep menu; the checks below expect it to be 15 minutes.
        launcher.choose(0);

        // One second short of 15 minutes, reading still goes on; the last second stops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15).minusSeconds(1));
        launcher.settle();
        assertEquals("Stop", launcher.item("speak").getTitle().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        launcher.settle();
        assertEquals("Speak", launcher.item("speak").getTitle().toString());
    }

    @Test
    public void disablingHtmlDropsItsExtensions() throws Exception
    {
        Launcher launcher = new Launcher().start();
        // The flag is expected to take effect at once, with no restart, the moment the list is
        // asked for.
        PreferenceUtils.getPreferences(launcher.activity).edit().putBoolean("settings_html_disabled", true).commit();
        assertArrayEquals(new String[] { ".txt", ".umd", ".epub" }, FileUtils.getSupportedExtensions());
    }
}
