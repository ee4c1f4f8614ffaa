/*
 * Drives the app under Robolectric as a user and the system would: start boots the main screen and
 * its service, and menu, pick, choose and seek each act on the screen and then settle so the
 * results can be seen. settle is the shared pump: it advances the main looper in frame steps,
 * waits for the AsyncTask pool and answers each new speech engine once. print reads back the
 * title, the page, any open dialog, new toasts and newly spoken texts, and keeps counters so each
 * toast and utterance is printed only once.
 */
package com.altavan.vBook;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altavan.vBook.ui.VoiceBookActivity;
import com.altavan.vBook.ui.VoiceBookTaskService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Not a test: the host's part, Android played by Robolectric. The README's start command runs it
 * through JUnitCore; it starts the main screen, then takes one command a line from standard input
 * (menu ID, pick PATH, cancel, choose N, seek N, wait SECONDS) and prints what the screen shows.
 * The tests drive the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    public ActivityController<VoiceBookActivity> controller;
    public VoiceBookActivity activity;
    /**
     * Init listeners already answered, so each speech engine gets a single success call however
     * often settle runs.
     */
    private final Set<TextToSpeech.OnInitListener> answered = new HashSet<TextToSpeech.OnInitListener>();
    /**
     * The engine print last saw; a different instance means a fresh list of spoken texts.
     */
    private TextToSpeech engine;
    /**
     * How many of that engine's spoken texts print has already shown.
     */
    private int spokenCount;
    /**
     * The toast count at the last print, so only a newer toast is reported.
     */
    private int toastCount;

    /**
     * Starts the main screen as Android would: the manifest's permissions granted, the service it
     * asks for started.
     */
    public Launcher start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the app's package asks for, read from its package info, so the
        // screen starts as if each request had been accepted.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
            PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
        {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource)
            {
                // Every data source reports a duration of 180000 ms, three minutes, and no
                // preparation delay.
                return new ShadowMediaPlayer.MediaInfo(180000, 0);
            }
        });
        controller = Robolectric.buildActivity(VoiceBookActivity.class).setup();
        activity = controller.get();
        // Robolectric only records the activity's startService, so the service is built from that
        // recorded intent and driven here through create and one start command.
        Robolectric.buildService(VoiceBookTaskService.class, shadowOf(app).peekNextStartedService()).create().startCommand(0, 1);
        settle();
        return this;
    }

    /**
     * Lets the main looper and the app's threads run until they are quiet, answering the speech
     * engine's start with success.
     */
    public void settle() throws InterruptedException
    {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Ends after four quiet rounds in a row, or after 1000 rounds as a bound if something
        // keeps posting work; each round also sleeps 10 ms of real time.
        for (int quiet = 0, round = 0; quiet < 4 && round < 1000; round++)
        {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // add returns false for a listener already answered, so onInit fires once per engine.
            if (tts != null && answered.add(shadowOf(tts).getOnInitListener()))
            {
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            // Idle means an empty main queue and no running pool task; the pool's threads are
            // real, so they need the sleep below to make progress.
            boolean idle = looper.isIdle() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
            // A frame's time, so that views are laid out as on a device.
            looper.idleFor(Duration.ofMillis(17));
            Thread.sleep(10);
            // A round is quiet only if it began idle and is still idle after the 17 ms step, since
            // that step can release delayed messages.
            quiet = idle && looper.isIdle() ? quiet + 1 : 0;
        }
    }

    /**
     * Lets that much time pass on the main looper, a second at a time.
     */
    public void waitSeconds(int seconds) throws InterruptedException
    {
        for (int i = 0; i < seconds; i++)
        {
            settle();
            // What is due now runs first, then a whole second passes so timers set within it fire;
            // wait 3 gives three such steps and a final settle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        settle();
    }

    /**
     * @return the options-menu item, as the menu shows it once prepared
     */
    public MenuItem item(String id) throws Exception
    {
        // A fresh menu on each call, so the title and enabled state reflect the screen now, such
        // as Speak turning to Stop while reading.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // Looks up the R.id field with the given name, so "open_file" gives R.id.open_file; an
        // unknown name throws NoSuchFieldException.
        return menu.findItem(R.id.class.getField(id).getInt(null));
    }

    /**
     * Selects an options-menu item, as a tap would.
     *
     * @return false when the item is disabled
     */
    public boolean menu(String id) throws Exception
    {
        MenuItem item = item(id);
        if (!item.isEnabled())
        {
            return false;
        }
        activity.onOptionsItemSelected(item);
        settle();
        return true;
    }

    /**
     * Answers the file browser the app opened: with the path, or cancelled when path is null.
     */
    public void pick(String path) throws Exception
    {
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The browser's answer carries the path in the "filePath" extra; a cancel sends no data.
        Intent result = path == null ? null : new Intent().putExtra("filePath", path);
        shadowOf(activity).receiveResult(request, path == null ? android.app.Activity.RESULT_CANCELED : android.app.Activity.RESULT_OK, result);
        settle();
    }

    public AlertDialog dialog()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog counts only while it is still showing, so a dismissed one reads as
        // none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public void choose(int row) throws Exception
    {
        shadowOf(dialog()).clickOnItem(row);
        settle();
    }

    public void seek(int value) throws Exception
    {
        ((SeekBar) shadowOf(dialog()).getView()).setProgress(value);
        // The dialog is fetched again for its positive button once the bar is moved, so the new
        // progress is in place before the click.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    public String title()
    {
        return ((TextView) activity.findViewById(R.id.titleBarTextView)).getText().toString();
    }

    public TextView page()
    {
        // The page view is the first child of mainBookView and the text view is its first child;
        // the tests scroll and touch that page view.
        ViewGroup pageView = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mainBookView)).getChildAt(0);
        return (TextView) pageView.getChildAt(0);
    }

    /**
     * @return the texts handed to the speech engine
     */
    public List<String> spoken()
    {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? java.util.Collections.<String>emptyList() : shadowOf(tts).getSpokenTextList();
    }

    private void print()
    {
        System.out.println("title: " + title());
        String text = page().getText().toString();
        System.out.println("page: " + text.substring(0, Math.min(200, text.length())).replace('\n', ' '));
        AlertDialog dialog = dialog();
        if (dialog != null)
        {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
            // A dialog with no list view is taken to be the seek bar dialog and is shown as its 0
            // to 100 range.
            CharSequence[] items = dialog.getListView() != null ? shadowOf(dialog).getItems() : new CharSequence[] { "[SeekBar 0..100]" };
            for (int i = 0; i < items.length; i++)
            {
                System.out.println("  " + i + ": " + items[i]);
            }
        }
        if (ShadowToast.shownToastCount() > toastCount)
        {
            toastCount = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (ShadowTextToSpeech.getLastTextToSpeechInstance() != engine)
        {
            engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
            spokenCount = 0;
        }
        List<String> spoken = spoken();
        // Prints only texts added since the last print, each cut to 80 characters but with its
        // full length given.
        for (; spokenCount < spoken.size(); spokenCount++)
        {
            String said = spoken.get(spokenCount);
            System.out.println("spoken (" + said.length() + " characters): " + said.substring(0, Math.min(80, said.length())).replace('\n', ' '));
        }
        System.out.println();
    }

    @Test
    public void run() throws Exception
    {
        start();
        print();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        // isFinishing is checked before reading, so no further line is read once the screen exits.
        while (!activity.isFinishing() && (line = input.readLine()) != null)
        {
            // Splits the line into the command and the rest, so a path given to pick may hold
            // spaces.
            String[] words = line.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            System.out.println("> " + line.trim());
            try
            {
                if ("menu".equals(words[0]))
                {
                    if (!menu(arg))
                    {
                        System.out.println("refused: " + arg + " is disabled");
                    }
                }
                else if ("pick".equals(words[0]) || "cancel".equals(words[0]))
                {
                    pick("pick".equals(words[0]) ? arg : null);
                }
                else if ("choose".equals(words[0]))
                {
                    choose(Integer.parseInt(arg));
                }
                else if ("seek".equals(words[0]))
                {
                    seek(Integer.parseInt(arg));
                }
                else if ("wait".equals(words[0]))
                {
                    waitSeconds(Integer.parseInt(arg));
                }
                else if (words[0].length() > 0)
                {
                    // An unknown word is reported without printing the screen again; an empty line
                    // reaches the print below.
                    System.out.println("unknown command: " + words[0]);
                    continue;
                }
            }
            catch (Exception e)
            {
                // A command that does not fit the screen: no such item, no browser or dialog open, a bad number.
                System.out.println("cannot: " + e);
            }
            print();
        }
        if (activity.isFinishing())
        {
            // Runs the rest of the lifecycle so the screen's destroy steps happen before the exit
            // line.
            controller.pause().stop().destroy();
            System.out.println("exited");
        }
    }
}
