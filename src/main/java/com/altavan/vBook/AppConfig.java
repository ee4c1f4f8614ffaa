/*
 * Holds the build's Edition in a static field, so features such as the built-in items can be
 * switched off by edition.
 */
package com.altavan.vBook;

/**
 * The edition this build runs as, set by the entry point before anything else starts.
 */
public class AppConfig
{
    private static Edition edition;

    public static void setEdition(Edition newEdition)
    {
        edition = newEdition;
    }

    /**
     * False for the free edition, which loads preferences_no_built_in.
     */
    public static boolean isBuiltInEnabled()
    {
        // An edition that was never set is null, which counts as enabled.
        return edition != Edition.VBOOK_FREE;
    }
}
