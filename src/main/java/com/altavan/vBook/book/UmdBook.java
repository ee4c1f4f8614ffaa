/*
 * Decodes a UMD file held wholly in memory. load checks the leading signature, and read walks the
 * blocks in one pass, collecting the book title, a chapter offset table, the chapter titles and
 * the compressed text. The inflated text is decoded as UTF-16LE and cut into one page per offset.
 * A read past the array's end surfaces as an IOException.
 */
package com.altavan.vBook.book;

import com.altavan.common.android.ui.page.TextPage;
import com.altavan.vBook.PositionRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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
        byte[] data = Files.readAllBytes(file.toPath());
        // The first four bytes, read little-endian by readInt, must equal this fixed signature.
        if (data.length < 4 || readInt(data, 0) != 0xDE9A9B89)
        {
            throw new IOException("not a UMD file");
        }
        try
        {
            read(data);
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new IOException("truncated UMD file", e);
        }
    }

    /**
     * Walks the blocks: function blocks ('#', type, flag, length) and data blocks ('$', id,
     * length). The data blocks after the chapter titles' one and before function 0x81 hold the
     * compressed text.
     */
    private void read(byte[] data) throws IOException
    {
        int[] offsets = new int[0];
        List<String> titles = new ArrayList<String>();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Holds the last function block's type, so the next data block knows what it carries. It
        // is reset after every data block.
        int pending = 0;
        boolean inText = false;
        int pos = 4;
        while (pos < data.length)
        {
            if (data[pos] == '#')
            {
                // The type is two little-endian bytes. The length is one byte and counts the whole
                // block, header included; content starts at pos + 5.
                int type = (data[pos + 1] & 0xFF) | (data[pos + 2] & 0xFF) << 8;
                int length = data[pos + 4] & 0xFF;
                if (type == 0x81)
                {
                    break;
                }
                if (type == 0x01 && data[pos + 5] != 1)
                {
                    throw new IOException("not a text book");
                }
                if (type == 0x02)
                {
                    title = new String(data, pos + 5, length - 5, UTF16LE);
                }
                pending = type;
                // At least 5 bytes are skipped, so a block with a length below 5 cannot stall the
                // loop.
                pos += Math.max(length, 5);
            }
            else if (data[pos] == '$')
            {
                int start = pos + 9;
                // The four-byte length includes the 9-byte header, so the content is length - 9
                // bytes starting at pos + 9.
                int length = readInt(data, pos + 5);
                if (pending == 0x83)
                {
                    // A block of length 25 holds (25 - 9) / 4 = 4 offsets.
                    offsets = new int[(length - 9) / 4];
                    for (int i = 0; i < offsets.length; i++)
                    {
                        offsets[i] = readInt(data, start + i * 4);
                    }
                }
                else if (pending == 0x84)
                {
                    // Each title is a byte count followed by that many UTF-16LE bytes.
                    for (int i = start; i < pos + length; i += 1 + (data[i] & 0xFF))
                    {
                        titles.add(new String(data, i + 1, data[i] & 0xFF, UTF16LE));
                    }
                    inText = true;
                }
                else if (inText)
                {
                    inflate(data, start, length - 9, text);
                }
                pending = 0;
                pos += Math.max(length, 9);
            }
            else
            {
                throw new IOException("bad block at " + pos);
            }
        }

        String all = new String(text.toByteArray(), UTF16LE).replace('\u2029', '\n');
        pages.clear();
        for (int i = 0; i < offsets.length; i++)
        {
            // Offsets count bytes and each UTF-16LE char is two bytes, so they are halved. Offsets
            // 0 and 200 give one page of chars 0 to 100 and another from 100 to the end. With no
            // offset table, no page is made.
            int end = i + 1 < offsets.length ? offsets[i + 1] / 2 : all.length();
            pages.add(new TextPage(i < titles.size() ? titles.get(i) : title, all.substring(offsets[i] / 2, end)));
        }
    }

    private static int readInt(byte[] data, int pos)
    {
        return (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 3] & 0xFF) << 24;
    }

    private static void inflate(byte[] data, int start, int size, ByteArrayOutputStream out) throws IOException
    {
        Inflater inflater = new Inflater();
        inflater.setInput(data, start, size);
        byte[] buffer = new byte[8192];
        try
        {
            // Each inflate call fills at most one buffer. The loop ends at the stream's end or
            // when the input is used up.
            while (!inflater.finished() && !inflater.needsInput())
            {
                out.write(buffer, 0, inflater.inflate(buffer));
            }
        }
        catch (DataFormatException e)
        {
            throw new IOException("bad text block", e);
        }
        finally
        {
            // end frees the Inflater's native memory, even on error.
            inflater.end();
        }
    }
}
