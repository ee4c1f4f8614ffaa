/*
 * Constant values shared across the app, plus a lookup from an encoding name to its index.
 */
package com.altavan.vBook;

/**
 * Built-in values: the default progress sound, and the encodings a position record names by index.
 */
public class Defaults
{
    public static final int PROGRESS_SOUND_DEFAULT = R.raw.progress;

    /**
     * Records store an index into this array, so the order must stay fixed for saved records to
     * keep their encoding.
     */
    public static final String[] ENCODINGS =
    { "UTF-8", "GBK", "Unicode", "UTF-16", "UTF-16LE", "UTF-16BE", "BIG5", "SHIFT_JIS", "EUC-KR", "WINDOWS-1252" };

    /**
     * @return the index of the encoding name in ENCODINGS, or -1 when it is not listed
     */
    public static int getEncodingId(String name)
    {
        // Matching ignores case, so "utf-8" gives 0. A null name matches nothing and gives -1.
        for (int i = 0; i < ENCODINGS.length; i++)
        {
            if (ENCODINGS[i].equalsIgnoreCase(name))
            {
                return i;
            }
        }
        return -1;
    }
}
