/*
 * Wires the reader together and answers the screen's events. onCreate must run first. It sets up
 * the shared Settings and lets the subclass lay out the views. It then builds the PositionStore
 * and the PageController around the page view and the title bar, links them both ways, and
 * attaches the gesture handler, the key scroller and the title-bar click. Every later call relies
 * on those fields: onResume pushes the settings into the controller and the view, onPause and exit
 * save positions, and the dialogs drive the PageController.
 */
package com.altavan.vBook.andriod.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altavan.common.android.ui.FileBrowser;
import com.altavan.common.d.FileUtils;
import com.altavan.vBook.AppSettings;
import com.altavan.vBook.PositionRecord;
import com.altavan.vBook.R;
import com.altavan.vBook.andriod.ui.view.PageView;
import com.altavan.vBook.book.Book;
import com.altavan.vBook.settings.Settings;
import com.altavan.vBook.store.PositionStore;

import java.io.File;
import java.util.List;

/**
 * Sets up the main screen and answers its menus, dialogs and keys. The edition's subclass lays out
 * the screen and builds the options menu.
 */
public abstract class VBookController implements TitleSink
{
    /**
     * Request code that onActivityResult checks to recognise the file picker's answer.
     */
    private static final int REQUEST_OPEN_FILE = 1;
    /**
     * Item id of the single context-menu entry.
     */
    private static final int MENU_READ_FROM_HERE = 1;
    /**
     * Choices for the sleep timer in minutes. The dialog's row index picks one; e.g. row 2 is 45
     * minutes.
     */
    private static final int[] SLEEP_MINUTES = { 15, 30, 45, 60, 90 };

    protected Activity activity;
    /**
     * Bound to the looper of the thread that builds the controller, which is the main thread when
     * it is built from the activity's onCreate. The gesture handler and the scroller share it.
     */
    protected Handler handler = new Handler();
    protected View titleBarLayout;
    protected TextView titleBarTextView;
    protected PageView pageView;
    protected PositionStore historyManager;
    protected PageController speechController;
    private Settings settings;
    private AutoScroller autoScroller;

    /**
     * Fires once when the sleep delay ends and stops speech only if reading is still going. It
     * passes false where exit and onDestroy pass true.
     */
    private final Runnable sleepTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (speechController.isPlaying())
            {
                speechController.stopSpeaking(false);
            }
        }
    };

    public VBookController(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Sets the content view and the fields titleBarLayout, titleBarTextView and pageView.
     */
    protected abstract void initLayout(Activity activity);

    protected abstract boolean onCreateOptionsMenu(Menu menu);

    protected abstract void onPrepareOptionsMenu(Menu menu);

    protected abstract boolean onOptionsItemSelected(MenuItem item);

    /**
     * A click on the title bar asks for the settings.
     */
    public abstract void onSettingsRequested();

    public void onCreate(Bundle savedInstanceState)
    {
        AppSettings.setUp(activity);
        // Settings comes first, since the PageController built below takes it.
        settings = AppSettings.getInstance();
        // initLayout fills pageView, titleBarLayout and titleBarTextView, which the PageController
        // and the listeners below use, so it must run before them.
        initLayout(activity);
        historyManager = new PositionStore(activity);
        speechController = new PageController(activity, historyManager, pageView, settings, handler, titleBarTextView);
        // The store and the controller refer to each other, so the link is set only after both
        // exist.
        historyManager.setController(speechController);
        speechController.setCallback(this);
        // PageView.onTouchEvent swallows touches, so this listener, which gets each event first,
        // is where gestures are handled.
        pageView.setOnTouchListener(new GestureHandler(activity, handler, pageView, speechController));
        autoScroller = new AutoScroller(pageView, handler);
        titleBarLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSettingsRequested();
            }
        });
    }

    @Override
    public void setTitle(String title)
    {
        titleBarTextView.setText(title);
    }

    public Activity getActivity()
    {
        return activity;
    }

    public PageController getBookReader()
    {
        return speechController;
    }

    void onCreateContextMenu(ContextMenu menu)
    {
        menu.add(Menu.NONE, MENU_READ_FROM_HERE, Menu.NONE, R.string.read_from_here);
    }

    protected boolean onContextItemSelected(MenuItem item)
    {
        if (item.getItemId() == MENU_READ_FROM_HERE)
        {
            // Seeks to the text offset that PageView recorded in markLongPress.
            speechController.seekTo(pageView.getLongPressOffset());
            return true;
        }
        return false;
    }

    void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled picker or another request code is ignored. data is read only on RESULT_OK.
        if (requestCode == REQUEST_OPEN_FILE && resultCode == Activity.RESULT_OK)
        {
            speechController.openFile(new File(data.getStringExtra("filePath")), false);
        }
    }

    /**
     * Applies the settings, which may have changed on the settings screen.
     */
    void onResume()
    {
        speechController.stopIfDifferent(settings.getEngineId());
        speechController.setSpeechRate(settings.getSpeechRate());
        speechController.setVolume(settings.getVolume());
        speechController.releaseProgress();
        speechController.updateHighlight(settings.isHighlightEnabled());
        pageView.setTextSize(settings.getTextSize());
        String image = settings.getBackgroundFile();
        // A missing path or one that isn't a regular file clears the background instead of loading
        // an image.
        pageView.setBackground(image != null && new File(image).isFile() ? Drawable.createFromPath(image) : null);
    }

    void onPause()
    {
        // Saving on every pause keeps the reading position when the app is left.
        historyManager.save();
    }

    /**
     * Holding D-pad down or up scrolls the page forward or back.
     */
    boolean onKeyDown(int keyCode)
    {
        // Only while the page view is enabled; otherwise the key falls through to the activity's
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) && pageView.isEnabled())
        {
            // Down scrolls forward and up scrolls backward. Key repeats while the key stays down
            // don't restart the scroll.
            autoScroller.start(keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
            return true;
        }
        return false;
    }

    boolean onKeyUp(int keyCode)
    {
        // Key up stops the scroll even when the page view is disabled, so a scroll started earlier
        // can't keep running.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)
        {
            autoScroller.stop();
            return true;
        }
        return false;
    }

    protected void onDestroy()
    {
        // Clearing every pending post drops the sleep timer and any scrolling before speech is
        // stopped.
        handler.removeCallbacksAndMessages(null);
        speechController.stopSpeaking(true);
    }

    protected void exit()
    {
        // Saves before stopping, so the record holds the position where reading was.
        historyManager.save();
        speechController.stopSpeaking(true);
        activity.finish();
    }

    protected void openFile()
    {
        Intent intent = new Intent(activity, FileBrowser.class);
        // The picker lists only the extensions FileUtils returns, and it starts in the folder of
        // the open book when there is one.
        intent.putExtra("fileSuffix", FileUtils.getSupportedExtensions());
        if (speechController.getFile() != null)
        {
            intent.putExtra("filePath", speechController.getFile().getAbsolutePath());
        }
        activity.startActivityForResult(intent, REQUEST_OPEN_FILE);
    }

    /**
     * Lists the saved books, the open one first; choosing one reopens it where reading stopped.
     */
    protected void showHistory()
    {
        // Saving first puts the open book's latest position into the list that is shown.
        historyManager.save();
        final List<PositionRecord> records = historyManager.getRecords();
        String[] titles = new String[records.size()];
        for (int i = 0; i < titles.length; i++)
        {
            titles[i] = records.get(i).getTitle();
        }
        new AlertDialog.Builder(activity).setTitle(R.string.history).setItems(titles, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The same list feeds the titles, so the clicked row index selects its record.
                speechController.openRecord(records.get(which), false);
            }
        }).show();
    }

    /**
     * A book of several pages lists their titles; a single page offers a SeekBar in percent.
     */
    protected void showJumpTo()
    {
        Book book = speechController.getBook();
        if (book == null)
        {
            // With no book open there is nothing to jump in.
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.jump_to);
        if (book.getPageCount() > 1)
        {
            String[] titles = new String[book.getPageCount()];
            for (int i = 0; i < titles.length; i++)
            {
                titles[i] = book.getPage(i).getTitle();
            }
            builder.setItems(titles, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The clicked row is the page index, since the titles were built in page
                    // order.
                    speechController.gotoIndex(which);
                }
            });
        }
        else
        {
            final SeekBar seekBar = new SeekBar(activity);
            // Progress runs from 0 to 100 as a percent of the single page; e.g. the middle is 50.
            seekBar.setMax(100);
            builder.setView(seekBar).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    speechController.seekPercent(seekBar.getProgress());
                }
            });
        }
        builder.show();
    }

    /**
     * Reading stops when the chosen number of minutes has passed.
     */
    protected void showSleepDialog()
    {
        String[] labels = new String[SLEEP_MINUTES.length];
        for (int i = 0; i < labels.length; i++)
        {
            labels[i] = activity.getString(R.string.sleep_minutes, SLEEP_MINUTES[i]);
        }
        new AlertDialog.Builder(activity).setTitle(R.string.sleep).setItems(labels, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Choosing again replaces the earlier timer instead of adding a second one.
                handler.removeCallbacks(sleepTask);
                // Minutes times 60000 ms, computed as a long; e.g. 90 minutes is 5,400,000 ms.
                handler.postDelayed(sleepTask, SLEEP_MINUTES[which] * 60000L);
            }
        }).show();
    }
}
