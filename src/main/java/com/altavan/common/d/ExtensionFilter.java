/*
 * FileFilter for listFiles that keeps regular files whose names end with one of the extensions,
 * with or without case.
 */
package com.altavan.common.d;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose name ends with one of the given extensions.
 */
public class ExtensionFilter implements FileFilter
{
    private final String[] extensions;
    private final boolean ignoreCase;

    public ExtensionFilter(String[] extensions, boolean ignoreCase)
    {
        this.extensions = extensions;
        this.ignoreCase = ignoreCase;
    }

    @Override
    public boolean accept(File file)
    {
        // Folders are rejected even when their name matches, so callers list them separately.
        if (!file.isFile())
        {
            return false;
        }
        String name = ignoreCase ? file.getName().toLowerCase() : file.getName();
        for (String extension : extensions)
        {
            // This is a plain suffix match, so no dot is needed: with ignoreCase, "Book.TXT"
            // matches "txt".
            if (name.endsWith(ignoreCase ? extension.toLowerCase() : extension))
            {
                return true;
            }
        }
        return false;
    }
}
