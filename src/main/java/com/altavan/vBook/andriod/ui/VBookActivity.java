/*
 * Base activity of the reader. A subclass supplies the controller and the class of the background
 * service. Every lifecycle, menu, key and result callback is passed on to that controller. The
 * controller is created and set up in onCreate before the service starts, and it is torn down in
 * onDestroy before the service stops.
 */
package com.altavan.vBook.andriod.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * The main screen. Everything it receives goes to the controller of the edition.
 */
public abstract class VBookActivity extends Activity
{
    private VBookController controller;

    /**
     * Called once, from onCreate. Every callback after that forwards to the object it returns.
     */
    protected abstract VBookController createController();

    /**
     * The service started in onCreate and stopped in onDestroy.
     */
    @SuppressWarnings("rawtypes")
    protected abstract Class getTaskServiceClass();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        controller = createController();
        controller.onCreate(savedInstanceState);
        startService(new Intent(this, getTaskServiceClass()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return controller.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        controller.onPrepareOptionsMenu(menu);
        // Returns true so the options menu is always shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return controller.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        controller.onCreateContextMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        return controller.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // super runs first, so the activity is resumed before the controller applies the settings
        // again.
        controller.onResume();
    }

    @Override
    protected void onPause()
    {
        // The controller saves positions before the activity pauses.
        controller.onPause();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Keys the controller doesn't take fall back to the default handling, so Back still closes
        // the activity.
        return controller.onKeyDown(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return controller.onKeyUp(keyCode) || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {
        // The controller stops speech and clears its handler before the service goes away.
        controller.onDestroy();
        stopService(new Intent(this, getTaskServiceClass()));
        super.onDestroy();
    }
}
