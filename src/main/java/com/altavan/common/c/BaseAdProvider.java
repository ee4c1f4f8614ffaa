/*
 * Holds the listener shared by concrete providers; release clears it, so callbacks after release
 * are dropped by the subclasses' null checks.
 */
package com.altavan.common.c;

public abstract class BaseAdProvider implements AdProvider {

    private AdListener listener;
    
    @Override
    public void setListener(AdListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void release()
    {
    	this.listener = null;
    }
    
    public AdListener getListener()
    {
        return listener;
    }
}
