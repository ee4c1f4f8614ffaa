package com.altavan.vBook.book;

import com.altavan.common.android.ui.page.TextPage;
import com.altavan.vBook.PositionRecord;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * A UMD text book: one page per chapter.
 */
public class UmdBook extends Book
{
    private static final String UTF16LE = "UTF-16LE";

    public UmdBook(File file)
    {
        super(file);
    }

    @Override
    public void load(PositionRecord record) throws IOException
    {
        if (file == null)
        {
            return;
        }
        pages.clear();

        byte[] data = readAll(file);
        if (data.length < 4 || data[0] != (byte) 0x89 || data[1] != (byte) 0x9B
                || data[2] != (byte) 0x9A || data[3] != (byte) 0xDE)
        {
            throw new IOException("not a UMD file");
        }

        int[] offsets = null;
        String[] titles = null;
        // 0x83 or 0x84 when the next data block holds offsets or titles, else 0.
        int pending = 0;
        // Data blocks that may be text; those before the titles' block are dropped.
        List<int[]> textBlocks = new ArrayList<int[]>();
        int pos = 4;
        while (pos < data.length)
        {
            if (data[pos] == '#')
            {
                check(data, pos, 5);
                int type = (data[pos + 1] & 0xFF) | (data[pos + 2] & 0xFF) << 8;
                int length = data[pos + 4] & 0xFF;
                check(data, pos, length);
                if (length < 5)
                {
                    throw new IOException("bad block at " + pos);
                }
                int start = pos + 5;
                int size = length - 5;
                if (type == 0x81)
                {
                    // The text ends here; the rest of the file is skipped.
                    break;
                }
                if (type == 0x01 && (size < 1 || data[start] != 1))
                {
                    throw new IOException("not a text book");
                }
                else if (type == 0x02 && size > 0)
                {
                    title = new String(data, start, size, UTF16LE);
                }
                else if (type == 0x83 || type == 0x84)
                {
                    pending = type;
                }
                pos += length;
            }
            else if (data[pos] == '$')
            {
                check(data, pos, 9);
                int length = readInt(data, pos + 5);
                if (length < 9)
                {
                    throw new IOException("bad block at " + pos);
                }
                check(data, pos, length);
                int start = pos + 9;
                int size = length - 9;
                if (pending == 0x83)
                {
                    offsets = new int[size / 4];
                    for (int i = 0; i < offsets.length; i++)
                    {
                        offsets[i] = readInt(data, start + i * 4);
                    }
                }
                else if (pending == 0x84)
                {
                    titles = readTitles(data, start, size);
                    textBlocks.clear();
                }
                else
                {
                    textBlocks.add(new int[] { start, size });
                }
                pending = 0;
                pos += length;
            }
            else
            {
                throw new IOException("bad block at " + pos);
            }
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int[] block : textBlocks)
        {
            inflate(data, block[0], block[1], bytes);
        }
        String text = new String(bytes.toByteArray(), UTF16LE).replace('\u2029', '\n');

        if (offsets == null || offsets.length == 0)
        {
            pages.add(new TextPage(title, text));
            return;
        }
        for (int i = 0; i < offsets.length; i++)
        {
            int start = offsets[i] / 2;
            int end = i + 1 < offsets.length ? offsets[i + 1] / 2 : text.length();
            if (start < 0 || start > end || end > text.length())
            {
                throw new IOException("bad chapter offset " + offsets[i]);
            }
            String name = titles != null && i < titles.length ? titles[i] : title;
            pages.add(new TextPage(name, text.substring(start, end)));
        }
    }

    private static byte[] readAll(File file) throws IOException
    {
        long size = file.length();
        if (size > Integer.MAX_VALUE)
        {
            throw new IOException("file too large");
        }
        byte[] data = new byte[(int) size];
        DataInputStream input = new DataInputStream(new FileInputStream(file));
        try
        {
            input.readFully(data);
        }
        finally
        {
            input.close();
        }
        return data;
    }

    /**
     * Throws when fewer than count bytes are left from pos.
     */
    private static void check(byte[] data, int pos, int count) throws IOException
    {
        if (count < 0 || pos < 0 || data.length - pos < count)
        {
            throw new IOException("truncated UMD file");
        }
    }

    private static int readInt(byte[] data, int pos) throws IOException
    {
        check(data, pos, 4);
        return (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF) << 16
                | (data[pos + 3] & 0xFF) << 24;
    }

    /**
     * Each title is 1 length byte, then that many bytes of UTF-16LE.
     */
    private static String[] readTitles(byte[] data, int start, int size) throws IOException
    {
        List<String> list = new ArrayList<String>();
        int pos = start;
        int end = start + size;
        while (pos < end)
        {
            int length = data[pos] & 0xFF;
            pos++;
            if (end - pos < length)
            {
                throw new IOException("truncated chapter titles");
            }
            list.add(new String(data, pos, length, UTF16LE));
            pos += length;
        }
        return list.toArray(new String[list.size()]);
    }

    private static void inflate(byte[] data, int start, int size, ByteArrayOutputStream out)
            throws IOException
    {
        Inflater inflater = new Inflater();
        try
        {
            inflater.setInput(data, start, size);
            byte[] buffer = new byte[8192];
            while (!inflater.finished())
            {
                int count = inflater.inflate(buffer);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                {
                    throw new IOException("truncated text block");
                }
                out.write(buffer, 0, count);
            }
        }
        catch (DataFormatException e)
        {
            throw new IOException("bad text block", e);
        }
        finally
        {
            inflater.end();
        }
    }
}
