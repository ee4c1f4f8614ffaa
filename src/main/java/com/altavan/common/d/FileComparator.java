/*
 * Comparator that sorts File arrays alphabetically by name alone, ignoring case and the parent
 * path.
 */
package com.altavan.common.d;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, ignoring case.
 */
public class FileComparator implements Comparator<File>
{
    @Override
    public int compare(File a, File b)
    {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
