/*
 * Loads a Book from a PositionRecord with an AsyncTask. doInBackground runs book.load off the main
 * thread and reports success as a Boolean. onPostExecute, on the main thread, either shows a
 * failure toast or asks the PageController to show the page at its current index. Only the first
 * record passed to execute is used.
 */
package com.altavan.vBook.andriod.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.altavan.vBook.PositionRecord;
import com.altavan.vBook.R;
import com.altavan.vBook.book.Book;

import java.io.IOException;

/**
 * Reads the book off the main thread, then shows the controller's page of it.
 */
@SuppressWarnings("deprecation")
class BookLoadTask extends AsyncTask<PositionRecord, Void, Boolean>
{

    final PageController owner;
    private final Book book;
    private final Activity activity;
    private final boolean startPlayback;

    BookLoadTask(PageController pageController, Book book, Activity activity, Handler handler, boolean startPlayback)
    {
        owner = pageController;
        this.book = book;
        this.activity = activity;
        this.startPlayback = startPlayback;
    }

    @Override
    protected Boolean doInBackground(PositionRecord... records)
    {
        try
        {
            book.load(records[0]);
            return true;
        }
        catch (IOException e)
        {
            // An IOException is logged with the file and turned into false instead of escaping the
            // background thread.
            Log.e("BookLoadTask", "load " + book.getFile(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean loaded)
    {
        if(!loaded)
        {
            Toast.makeText(activity, R.string.load_failed, Toast.LENGTH_SHORT).show();
        }
        else if(owner.getBook() == book)
        {
            owner.showPage(book.getPage(owner.getIndex()), startPlayback);
        }
    }
}
