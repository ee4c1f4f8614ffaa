/*
 * Turns touch events on the page view into reading actions: every touch goes to a gesture
 * detector, which calls back into this listener. A single tap pages up in the top half of the
 * visible height and down in the bottom half, a drag scrolls by the reported distance, and a long
 * press marks the press point and opens the view's context menu. A fling becomes a swipe when it
 * qualifies, otherwise it posts a fling scroll task to the shared handler.
 */
package com.altavan.vBook.andriod.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.altavan.vBook.andriod.ui.view.PageView;

public class GestureHandler implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, View.OnTouchListener
{
    /**
     * Reset to 10 on every fling that is not a swipe, just before the fling scroll task is posted.
     */
    int scrollSteps;

    private GestureDetector gestureDetector;
    private Activity activity;
    PageView view;
    private int velocityDivisor = 50;
    long scrollDelay = 20;
    private PageController controller;
    Handler handler;

    public GestureHandler(Activity activity, Handler handler, PageView view, PageController pageController)
    {
        this.activity = activity;
        this.view = view;
        this.controller = pageController;
        this.gestureDetector = new GestureDetector(activity, this, handler);
        this.handler = handler;
        activity.registerForContextMenu(view);
    }

    private boolean handleTap(MotionEvent e)
    {
        int height = view.getVisibleHeight();

        // Example: a tap at y = 300 in a 1000-pixel visible height gives 0.3, so the view pages
        // up.
        float posPercent = e.getY() / height;

        if(posPercent < 0.5f)
        {
            view.pageUp();
        }
        else
        {
            view.pageDown();
        }

        return true;
    }

    protected void onSwipeLeft()
    {
    }

    protected void onSwipeRight()
    {
        controller.togglePlay();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        float xDiff = e2.getRawX() - e1.getRawX();

        // A fling counts as a swipe only when it is mostly horizontal and moves more than half the
        // view width; in a 1080-pixel view, a 600-pixel move to the right toggles playback.
        if(Math.abs(velocityX) > Math.abs(velocityY))
        {
            if(xDiff > view.getWidth() * 0.5)
            {
                onSwipeRight();
                return true;
            }
            else if(-xDiff > view.getWidth() * 0.5)
            {
                onSwipeLeft();
                return true;
            }
        }

        scrollSteps = 10;
        // Negated and scaled down, so an upward fling gives a positive value; velocityY of -2500
        // gives 50.
        int velocity = (int)-velocityY / velocityDivisor;

        handler.post(new FlingScrollTask(this, velocity));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        view.markLongPress(e);
        activity.openContextMenu(view);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        view.scrollByPixels((int)distanceY, false);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return handleTap(e);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        gestureDetector.onTouchEvent(event);
        // Returning true consumes every event, so the view's own touch handling does not run.
        return true;
    }

}
