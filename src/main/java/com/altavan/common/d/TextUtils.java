/*
 * Finds sentence boundaries in text, treating ASCII and full-width punctuation and line breaks as
 * sentence ends.
 */
package com.altavan.common.d;

public class TextUtils
{
    public static boolean isSentenceEnd(final String text, final int index)
    {
        boolean ret = false;
        char ch = text.charAt(index);
        // An ASCII comma or period counts only before a space, U+3000, CR or LF, so "3.5" is not
        // split.
        if (ch == ',' || ch == '.')
        {
            if (index + 1 < text.length())
            {
                char next = text.charAt(index + 1);
                if (next == ' ' || next == '\u3000' || // U3000 : 全角空格
                        next == '\r' || next == '\n')
                {
                    ret = true;
                }
            }
        }
        else if (ch == ',' || ch == '，' || ch == '.' || ch == '。' || ch == '?' || ch == '？'
                || ch == ':' || ch == '：' || ch == ';' || ch == '；' || ch == '!' || ch == '！'
                || ch == '\r' || ch == '\n')
        {
            ret = true;
        }
        return ret;
    }

    public static int findSentenceStart(final String data, final int fullStartPos)
    {
        int pos = fullStartPos;
        // The extra step lets fullStartPos itself qualify: in "Hi。Yo" from 3, pos becomes 4, the
        // loop tests index 2 and returns 3.
        if (pos < data.length() - 1)
        {
            pos++;
        }
        while (pos-- > 0)
        {
            if (pos >= 1 && isSentenceEnd(data, pos - 1))
            {
                return pos;
            }
        }
        return fullStartPos;
    }

}
