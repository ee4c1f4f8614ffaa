/*
 * Coordinates the open book, the page view and the speech viewer. Opening a record or file queues
 * a CacheEntry in history; applyEntry saves the old position, then either shows another page of
 * the same book or starts a BookLoadTask for a new book. Playback is a loop: loadChunk starts a
 * SpeakTask thread for up to 10000 characters, speakText calls onChunkDone once speak returns, and
 * onChunkDone either loads the next chunk or, at the page end, lets scheduleContinue post a
 * CacheCleanupTask. offset marks where the current chunk began and savedOffset the last spoken or
 * shown position.
 */
package com.altavan.vBook.andriod.ui;

import android.app.Activity;
import android.os.Handler;
import android.widget.TextView;

import com.altavan.common.android.ui.page.ScrollAnchor;
import com.altavan.common.android.ui.page.TextPage;
import com.altavan.common.d.FileUtils;
import com.altavan.common.sound.ProgressIndicator;
import com.altavan.vBook.Defaults;
import com.altavan.vBook.PositionRecord;
import com.altavan.vBook.andriod.ui.view.PageView;
import com.altavan.vBook.speech.SpeechListener;
import com.altavan.vBook.speech.Viewer;
import com.altavan.vBook.speech.ViewerFactory;
import com.altavan.vBook.speech.engine.VolumeViewer;
import com.altavan.vBook.book.Book;
import com.altavan.vBook.book.ExtendedBook;
import com.altavan.vBook.settings.Settings;
import com.altavan.vBook.cache.CacheEntry;
import com.altavan.vBook.store.PositionStore;

import java.io.File;
import java.util.ArrayList;

/**
 * Drives paging and text-to-speech playback for the open book. history holds the opened entries in
 * order, and currentEntry is the one shown. playing stays true for the whole time playback is
 * active.
 */
public class PageController implements ReaderControls, SpeechListener
{

    private Viewer viewer;
    /**
     * Page number within book of the page currently shown.
     */
    private int index = 0;
    /**
     * Page character offset where the current chunk starts; it advances by 10000 per chunk while
     * playing.
     */
    private int offset = 0;
    private Handler handler;
    private ProgressIndicator progressIndicator;
    /**
     * End of the spoken range in page characters, paired with savedOffset when highlighting.
     */
    int selectionEnd = 0;
    private TextPage textSource;

    PageView view;

    Settings settings;
    Book book;
    private PositionStore positionStore;
    private Activity activity;

    private TitleSink callback;
    private File currentFile;
    boolean playing = false;
    int savedOffset;
    /**
     * Set by loadChunk when the chunk reaches the end of the page text.
     */
    private boolean atEnd;
    /**
     * Cleared by stopSpeaking so that a chunk finishing afterwards ends playback instead of
     * loading more.
     */
    private boolean isSpeaking;
    private boolean suppressed;
    ArrayList history;
    CacheEntry currentEntry;

    TextView statusText;
    /**
     * Placeholder entry that openEntry ignores and removes from the head of history.
     */
    private static CacheEntry emptyEntry = new CacheEntry("", "");

    public PageController(Activity activity, PositionStore positionStore, PageView view, Settings settings, Handler handler, TextView statusText)
    {
        this.activity = activity;
        this.positionStore = positionStore;
        this.view = view;
        this.settings = settings;
        this.handler = handler;
        history = new ArrayList();
        this.statusText = statusText;
        this.view.setControls(this);
    }

    /**
     * Stores offset as savedOffset before moving the view. The title shows only for books with
     * more than one page, and PageShownCallback runs once the view has scrolled.
     */
    void showPage(TextPage page, boolean replayOnLoad)
    {
        if(page != null)
        {
            currentFile = book.getFile();
            savedOffset = offset;

            if(book.getPageCount() > 1)
            {
                this.callback.setTitle(page.getTitle());
            }
            else
            {
                this.callback.setTitle("");
            }

            textSource = page;
            view.setPage(page);

            view.moveTo(offset, ScrollAnchor.TOP, new PageShownCallback(this, replayOnLoad));
        }
    }

    /**
     * Callers pass their current playing flag as startPlayback, so a playing reader keeps playing
     * on the new source. If there is no entry and no file, playback state is simply cleared.
     */
    private void openSource(CacheEntry entry, File file, boolean startPlayback)
    {
        if(entry == null && file == null)
        {
            if(playing) playing = false;
        }
        else
        {
            // stopSpeaking clears playing, so it is restored afterwards; suppressed makes a chunk
            // that finishes during the swap return without continuing.
            if(playing)
            {
                suppressed = true;
                stopSpeaking(false);
                playing = true;
            }

            if(entry != null) applyEntry(entry, startPlayback);
            else openFile(file, startPlayback);

            suppressed = false;
        }
    }

    private void openEntry(CacheEntry entry, boolean startPlayback)
    {
        if(entry != null && entry != emptyEntry)
        {
            boolean replaced = false;
            
            //When opening a file, swap it out with the previous one
            if(entry.isFileEntry() && history.size() > 0)
            {
                // Searches from the newest entry backwards, so only the latest file entry is
                // replaced.
                for(int i = history.size() - 1; i >= 0; i--)
                {
                    if(((CacheEntry)history.get(i)).isFileEntry())
                    {
                        history.set(i, entry);
                        replaced = true;
                        break;
                    }
                }
            }
            
            if(history.size() > 0 && history.get(0) == emptyEntry) history.remove(0);
            if(!replaced) history.add(entry);

            // With nothing shown, the oldest history entry is applied, which need not be the one
            // just added; otherwise only file entries switch the display and page entries are just
            // queued.
            if(currentEntry == null || currentEntry == emptyEntry)
            {
                applyEntry((CacheEntry)history.get(0), startPlayback);
            }
            else if(entry.isFileEntry())
            {
                applyEntry(entry, startPlayback);
            }
        }
    }

    private void applyEntry(CacheEntry entry, boolean startPlayback)
    {
    	//Save the current position: to the store for books with a file, otherwise on the entry itself
    	if(currentEntry != null)
        {
    		if(book.getFile() != null)
            {
    			positionStore.save();
    		}
    		else
            {
    			currentEntry.setPosition(new PositionRecord(book.getTitle(), null, savedOffset, book.getEncodingId()));
    		}
    	}

        // Same book: only the page changes, from its top. New book: index and offset come from the
        // stored bookmark, or 0 and 0 without one.
        if(entry.getBook() == book)
        {
            currentEntry = entry;
            index = entry.getPageIndex();
            offset = 0;
            showPage(book.getPage(index), startPlayback);
        }
        else
        {
        	currentEntry = entry;
            book = entry.getBook();
            //Retrieve saved bookmark
        	PositionRecord bookmarkRecord = positionStore.getPosition(entry);
            index = (bookmarkRecord != null) ? bookmarkRecord.getPageIndex() : 0;
            offset = (bookmarkRecord != null) ? bookmarkRecord.getPageOffset() : 0;
            new BookLoadTask(this, book, activity, handler, startPlayback).execute(bookmarkRecord);
        }
    }

    void speakText(String text)
    {
        // The progress indicator is created on first use and then reused.
        isSpeaking = true;

        if(settings.isProgressSoundEnabled())
        {
            if(progressIndicator == null)
            {
                progressIndicator = createProgressIndicator();
            }
            progressIndicator.start();
        }

        getViewer().speak(text);
        onChunkDone();
    }



    void skipForward(boolean skipAcrossFiles)
    {
    	// Tries the next page, then the next history entry, then, if skipAcrossFiles is set and a
    	// file is open, the file FileUtils.nextFile returns; at the last of all three nothing
    	// happens. If currentEntry is not in history, indexOf gives -1 and the first history entry
    	// opens.
    	if(book == null) return;
        if(book.getPageCount() > index + 1)
        {
            openSource(new CacheEntry(book, index + 1), null, playing);
        }
        else if(currentEntry != null && history.size() > 0)
        {
            int idx = history.indexOf(currentEntry);
            if(idx < history.size() - 1)
            {
                openSource((CacheEntry)history.get(idx + 1), null, playing);
            }
            else if(skipAcrossFiles && currentFile != null)
            {
                openSource(null, FileUtils.nextFile(currentFile), playing);
            }
        }
    }

    final void loadChunk()
    {
        int length = view.getTextLength();
        int chunkLength = length - offset;
        atEnd = false;

        //Speak at most 10000 characters at a time
        if(chunkLength > 10000)
        {
            chunkLength = 10000;
        }

        String chunk = textSource.getText(offset, chunkLength);
        if(chunk.length() + offset == length) atEnd = true;

        //If the text is empty, there's nothing to do
        if(chunk == null || chunk.length() == 0) return;

        // playing is set only once a non-empty chunk exists, so an empty page leaves playback
        // state unchanged.
        playing = true;
        savedOffset = offset;

        (new Thread(new SpeakTask(this, chunk))).start();
    }

    private void onChunkDone()
    {
        //If the listener was suppressed (due to user paging),
        //do nothing here
        if(suppressed)
        {
            suppressed = false;
            return;
        }

    	// isSpeaking is false once stopSpeaking has run, so playback ends instead of continuing.
    	if(isSpeaking)
    	{
            if(atEnd)
            {
                // Moves savedOffset to the page end, so a position created now points past the
                // last spoken text.
                savedOffset = textSource.getLength();
                scheduleContinue();
            }
            else
            {
                //We may still have more than one chunk left in this page
                //(due to maximum audio text length); the next one starts after the
                //10000 characters just spoken
                offset += 10000;
                loadChunk();
            }
        }
    	else
    	{
            playing = false;
    	}
    }

    private void scheduleContinue()
    {
        // Without continuous reading, playback stops at the end of the page.
        if(!settings.isContinuousReading())
        {
            if(progressIndicator != null)
            {
                progressIndicator.stop();
            }
            playing = false;
        }
        else
        {
            if(progressIndicator != null)
            {
                progressIndicator.stop();
            }
            // In continuous mode playing stays true, so the skipForward done by the task after one
            // second opens the next source and keeps playing.
            handler.postDelayed(new CacheCleanupTask(this), 1000);
        }
    }

    private Viewer createViewer()
    {
        return ViewerFactory.getInstance().create(activity, settings);
    }

    @Override
    public void onPrevious()
    {
        // Acts only when not playing and continuous reading is on; otherwise the call is ignored.
        if(!playing && settings.isContinuousReading())
        {
            moveToPrevious();
        }
    }

    private ProgressIndicator createProgressIndicator()
    {
        ProgressIndicator newIndicator = new ProgressIndicator(activity);

        boolean useDefaultSound = settings.isDefaultProgressSound();

        // A custom sound is used only if its path is set and names an existing file; otherwise the
        // default resource plays.
        if(!useDefaultSound)
        {
            String userSound = settings.getProgressSoundPath();
            if(userSound == null || userSound.length() == 0 || !new File(userSound).exists())
            {
                useDefaultSound = true;
            }
        }

        if(useDefaultSound)
        {
            newIndicator.setSoundResource(Defaults.PROGRESS_SOUND_DEFAULT);
        }
        else
        {
            newIndicator.setSoundFile(settings.getProgressSoundPath());
        }

        newIndicator.setInterval(settings.getProgressInterval());
        newIndicator.prepare();

        return newIndicator;
    }

    public void seekTo(int startOffset)
    {
        // Ignored while playing; the view maps startOffset to a page offset and speaking starts
        // there.
        if(!playing)
        {
            offset = view.resolveOffset(startOffset);
            loadChunk();
        }
    }

    @Override
    public void onRangeChanged(int start, int end)
    {
        if(playing)
        {
            // start and end are relative to the spoken chunk, so offset is added; with offset
            // 10000, a range of 12 to 20 highlights 10012 to 10020.
            savedOffset = offset + start;
            selectionEnd = offset + end;

            if(settings.isHighlightEnabled())
            {
                handler.post(new HighlightTask(this));
            }
        }
    }

    public void setCallback(TitleSink callback)
    {
        this.callback = callback;
    }

    public void openRecord(PositionRecord record, boolean startPlayback)
    {
        // Records whose path is not an existing regular file are ignored silently.
        if(record != null)
        {
            File file = new File(record.getPath());
            if(file.exists() && file.isFile()) openEntry(new CacheEntry(record), startPlayback);
        }
    }

    public void openFile(File file, boolean startPlayback)
    {
        if(file != null && file.isFile())
        {
            openEntry(new CacheEntry(file), startPlayback);
        }
    }

    public void stopIfDifferent(String text)
    {
        // Does nothing without a viewer or when its engine id already equals text; otherwise
        // playback stops and the viewer is dropped, so getViewer creates a new one on next use.
        if(viewer == null || viewer.getEngineId().equals(text)) return;

        if(isPlaying()) stopSpeaking(false);
        viewer.shutdown();
        viewer = null;
    }

    public void stopSpeaking(boolean shutdownEngine)
    {
        isSpeaking = false;

        if(playing)
        {
            playing = false;

             getViewer().stop();
            
            if(progressIndicator != null)
            {
                progressIndicator.stop();
            }
        }

        if(shutdownEngine)
        {
            if(viewer != null)
            {
                viewer.shutdown();
                viewer = null;
            }

            if(progressIndicator != null)
            {
                progressIndicator.release();
                progressIndicator = null;
            }
        }

        // Rewinds offset to the last spoken position, so the next loadChunk resumes there rather
        // than at the chunk start.
        offset = savedOffset;
        view.clearHighlight();
    }

    @Override
    public void onNext()
    {
        if(!playing && settings.isContinuousReading())
        {
            moveToNext();
        }
    }
    
    public void gotoIndex(int newIndex)
    {
    	// Ignored for the current page, a negative index, no open book, or an index past the last
    	// page.
    	if(this.index != newIndex && newIndex >= 0 && book != null && book.getPageCount() > newIndex)
    	{
            openSource(new CacheEntry(book, newIndex), null, playing);
    	}
    }

    public void updateHighlight(boolean active)
    {
        if(active)
        {
            if(playing) view.highlight(savedOffset, selectionEnd);
        }
        else
        {
            view.clearHighlight();
        }
    }

    public void seekPercent(int i)
    {
        int length = view.getTextLength();
        // Example: i = 50 with 2000 characters gives 1000; i = 100 gives 2000, which equals
        // length, so it becomes 1999 anchored with REVERSE_BOTTOM.
        int idx = i * length / 100;
        ScrollAnchor anchor = ScrollAnchor.TOP;

        if(idx == length)
        {
            idx = length - 1;
            anchor = ScrollAnchor.REVERSE_BOTTOM;
        }

        if(playing)
        {
            stopSpeaking(false);
            // Set after stopSpeaking, which would otherwise rewind offset to savedOffset;
            // ChunkLoadTask resumes speech once the view has moved.
            offset = idx;
            view.moveTo(idx, anchor, new ChunkLoadTask(this));
        }
        else
        {
            view.moveTo(idx, anchor, null);
        }        
    }

    public boolean isPlaying()
    {
        return this.playing;
    }

    public Book getBook()
    {
        return book;
    }

    public boolean isBookOpen()
    {
        return book != null;
    }

    public void setSpeechRate(int rate)
    {
        // Only a VolumeViewer takes a rate, and it is set only when it differs from the current
        // one.
        if(viewer instanceof VolumeViewer)
        {
            VolumeViewer volview = (VolumeViewer)viewer;

            if(rate != volview.getRate()) volview.setRate(rate);
        }
    }

    public int getIndex()
    {
        return this.index;
    }

    public void setVolume(int volume)
    {
        if(viewer instanceof VolumeViewer)
        {
            VolumeViewer volview = (VolumeViewer)viewer;
            // Volumes outside 0 to 100 are ignored.
            if(volume >= 0 && volume <= 100) volview.setVolume(volume);
        }
    }

    public File getFile()
    {
        return currentFile;
    }

    public void releaseProgress()
    {
    	if(progressIndicator != null)
    	{
    		if(playing)
    		{
    			stopSpeaking(false);
    		}
            progressIndicator.release();
            progressIndicator = null;
        }
    }

	public void previous()
    {
        moveToPrevious();
    }

	public void next()
    {
        moveToNext();
    }

	public void togglePlay()
    {
        // With no current entry, the oldest history entry is adopted first; with an empty history
        // the call does nothing.
        if(currentEntry == null && history.size() > 0)
        {
            currentEntry = (CacheEntry)history.get(0);
        }
        
        if(currentEntry != null)
        {
            if(playing)
            {
                //If it's already playing, then toggling will stop it
                stopSpeaking(false);
            }
            else
            {
                //If it's not playing, then start playing.
                loadChunk();
            }
        }
    }

    public void moveToPrevious()
    {
        // Tries the previous page, then the previous history entry, then the file
        // FileUtils.previousFile returns for the current file.
        if(index > 0)
        {
            //If we can go back one page, do so
            openSource(new CacheEntry(book, index - 1), null, playing);
        }
        else if(currentEntry != null && history.size() > 0)
        {
            
            int idx = history.indexOf(currentEntry);
            if(idx > 0)
            {
                openSource((CacheEntry)history.get(idx - 1), null, playing);
            }
            else if(currentFile != null)
            {
            	openSource(null, FileUtils.previousFile(currentFile), playing);
            }
        }
    }

    public void moveToNext()
    {
        skipForward(true);
    }
    
    public PositionRecord createPosition()
    {
    	// Stays null when no file is open, so only file-backed books produce a position.
    	PositionRecord positionRecord = null;
    	if(currentFile != null)
    	{
    		//Convert the page-relative offset into an offset within the file
    		int realOffset = book.toFileOffset(index, savedOffset);
    		//Create a position record using the real offset
            positionRecord = new PositionRecord((book != null ? book.getTitle() : null), currentFile.getAbsolutePath(), realOffset, (book != null ? book.getEncodingId() : -1));
            //Also store the page index and the offset within that page
            positionRecord.setPageIndex(index);

            positionRecord.setPageOffset(savedOffset);

            // Only an ExtendedBook carries a location.
            if(book instanceof ExtendedBook) positionRecord.setLocation(((ExtendedBook)book).getLocation());
    	}

    	return positionRecord;
    }

    public Viewer getViewer()
    {
        // Created on first use; registering this controller as listener routes range changes to
        // onRangeChanged.
        if(this.viewer == null)
        {
            this.viewer = this.createViewer();
            this.viewer.setListener(this);
        }

        return this.viewer;
    }
}
