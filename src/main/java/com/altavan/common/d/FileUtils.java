package com.altavan.common.d;

import android.util.Log;

import com.altavan.vBook.AppSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Useful for File manipulation
 * 
 * 
 */
public class FileUtils
{
    /**
     * Return the next book file in the same folder.
     *
     * @param f
     *            a book file
     * @return next book file, or null if {@code f} is last file
     */
    public static File nextFile(final File f)
    {
        // Null, missing or non-regular files give null without listing the folder.
        if (f == null || !f.isFile() || !f.exists())
        {
            return null;
        }
        // Only siblings with a supported extension are candidates. That set depends on AppSettings
        // at call time.
        File[] files = f.getParentFile().listFiles(new ExtensionFilter(getSupportedExtensions(), true));

        return findAdjacent(files, f, true);
    }

    /**
     * Same as nextFile, stepping backwards.
     */
    public static File previousFile(final File f)
    {
        if (f == null || !f.isFile() || !f.exists())
        {
            return null;
        }
        File[] files = f.getParentFile().listFiles(new ExtensionFilter(getSupportedExtensions(), true));

        return findAdjacent(files, f, false);
    }

    /**
     * Get next file or previous file in the same folder where
     * {@code files} exist.
     *
     * @param files
     *            The files should be list
     * @param f
     *            A file exist in {@code files}
     * @param next
     *            true get next file, otherwise get previous file
     * @return The next or previous file
     */
    private static File findAdjacent(final File[] files, final File f, final boolean next)
    {
        // listFiles returns null on an I/O error; that case and an empty folder both give null.
        if (files == null || files.length == 0)
        {
            return null;
        }

        List<File> list = new ArrayList<File>();
        for (File file : files)
        {
            list.add(file);
        }
        // Order comes from FileComparator, so "next" means next in that order, not listing order.
        Collections.sort(list, new FileComparator());

        int index = -1;
        for (int i = 0; i < list.size(); i++)
        {
            // f must itself pass the filter. A file with an unsupported extension is not found,
            // and the result is null.
            if (f.equals(list.get(i)))
            {
                index = i;
                break;
            }
        }
        if (index != -1)
        {
            if (next)
            {
                index++;
            }
            else
            {
                index--;
            }
            // There is no wraparound. With 3 files and f at index 2, next gives index 3, so the
            // result is null.
            if (index >= 0 && index < list.size())
            {
                return list.get(index);
            }
        }
        return null;
    }

    /**
     * Returns the directory only when this call created it. An existing directory or a failed
     * mkdir gives null. A plain file in the way is deleted first, and only the last path element
     * is created.
     */
    public static File ensureDirectory(String dir)
    {
        File file = new File(dir);
        if (!file.exists() || !file.isDirectory())
        {
            if (file.exists())
            {
                file.delete();
            }
            if (file.mkdir())
            {
                return file;
            }
        }

        return null;
    }

    /**
     * @return array with supported file extensions.
     */
    public static String[] getSupportedExtensions()
    {
        // A fresh array is returned on each call. .html and .htm are included only while HTML is
        // enabled.
        if (AppSettings.getInstance().isHtmlDisabled())
        {
            return new String[]
            { ".txt", ".umd", ".epub" };
        }
        return new String[]
        { ".txt", ".umd", ".epub", ".html", ".htm" };
    }

    /**
     * Creates each missing directory from the outermost inward and returns them in that order. The
     * result is an empty array if f already exists as a directory. Throws IOException when the
     * nearest existing path is not a directory.
     */
    public static File[] mkdirs(final File f) throws IOException
    {
        List<File> files = new ArrayList<File>();
        File file = f;
        while (file != null && !file.exists())
        {
            // Each path is inserted at the front so parents are made before children, since mkdir
            // needs the parent. For a/b/c with only a existing, this gives [a/b, a/b/c].
            files.add(0, file);
            file = file.getParentFile();
        }

        // A relative path with no existing element is made in the working directory.
        if (file == null || file.isDirectory())
        {
            for (File fi : files)
            {
                fi.mkdir();
            }
            return files.toArray(new File[files.size()]);
        }
        else
        {
            throw new IOException("file already exists: " + file.getPath());
        }
    }

    /**
     * Read the text of an entire file
     *
     * @param file
     *            a book file
     * @return the text of the file, or null if the file does not exist
     */
    public static String readFile(final File file) throws IOException
    {
        // The file is always decoded as UTF-8 through readText, whatever detectEncoding would
        // report. The stream is closed even when reading throws.
        if (file.exists())
        {
            InputStream stream = null;
            try
            {
                stream = new BufferedInputStream(new FileInputStream(file));

                return readText(stream);
            }
            finally
            {
                if (stream != null)
                {
                    stream.close();
                }
            }
        }

        return null;
    }

    /**
     * Detect the encoding of the file
     *
     * @param inputFile
     *            a book file
     * @return the encoding names
     */
    public static String detectEncoding(final File inputFile)
    {
        // Read header of the file if it starts with Unicode/UTF-8/UTF-16 encoding
        String cs = detectHeaderEncoding(inputFile);

        // Content detection runs only when no header mark was recognised.
        if (cs == null)
        {
            // Detect the charset from the file content.
            // GB18030 is a superset of GBK, which is a superset of GB2312.
            UniversalDetector detector = new UniversalDetector(null);

            FileInputStream input = null;
            try
            {
                byte[] buf = new byte[512];
                input = new FileInputStream(inputFile);

                int len;
                // Feeds 512-byte chunks until end of file or until the detector finishes early.
                // dataEnd must come before getDetectedCharset.
                while ((len = input.read(buf)) > 0 && !detector.isDone())
                {
                    detector.handleData(buf, 0, len);
                }

                detector.dataEnd();
                cs = detector.getDetectedCharset();
                if ("GB18030".equals(cs))
                {
                    // Prefer GBK over GB18030
                    cs = "GBK";
                }
            }
            catch (IOException ex2)
            {
                // A read error falls back to GBK instead of propagating.
                cs = "GBK";
            }
            finally
            {
                try
                {
                    if (input != null)
                    {
                        input.close();
                    }
                }
                catch (Exception ex2)
                {
                }
            }
        }
        return cs;
    }

    /**
     * Returns null for files shorter than 2 bytes or unreadable ones, so detectEncoding falls back
     * to content detection.
     */
    private static String detectHeaderEncoding(File inputFile)
    {
        FileInputStream input = null;
        try
        {
            int bytesRead;
            byte[] buf = new byte[10];
            input = new FileInputStream(inputFile);
            // A single read of up to 10 bytes.
            bytesRead = input.read(buf);
            if (bytesRead >= 2)
            {
                return detectBomCharset(buf);
            }
        }
        catch (IOException ex)
        {
            Log.e("FileUtils", "readHeader", ex);
        }
        finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                }
            }
            catch (IOException ex)
            {
            }
        }
        return null;
    }

    private static String detectBomCharset(byte[] buf)
    {
        // The checks run in order, and the first match wins.
        if (buf.length >= 2)
        {
            if (buf[0] == (byte) 0xFF && buf[1] == (byte) 0xFE)
            {
                Log.i("FileUtils", "Unicode header");
                return "Unicode";
            }
            else if (buf[0] == (byte) 0xFE && buf[1] == (byte) 0xFF)
            {
                Log.i("FileUtils", "UTF-16 header");
                return "UTF-16";
            }
            else if (buf.length > 2 && buf[0] == (byte) 0xEF && buf[1] == (byte) 0xBB && buf[2] == (byte) 0xBF)
            {
                Log.i("FileUtils", "UTF-8 header 1");
                return "UTF-8";
            }
            else if (buf.length > 3 && buf[0] == (byte) 0xe3 && buf[1] == (byte) 0x80 && buf[2] == (byte) 0x80 && buf[3] == (byte) 0xe3)
            {
                Log.i("FileUtils", "UTF-8 header 2");
                return "UTF-8";
            }
            else if (buf.length > 1 && (buf[0] >= (byte) 0x81 && buf[0] <= (byte) 0xFE && buf[1] >= (byte) 0x40 && buf[1] <= (byte) 0xFE))
            {
                Log.i("FileUtils", "GBK: " + buf[0] + ", " + buf[1]);
                return "GBK";
            }
        }
        return null;
    }

    /**
     * Read the text from an input stream
     *
     * @param input
     *            input stream, null-safety.
     * @return the text of the input stream, or null if cannot read the stream.
     * @see #readText(InputStream, String)
     */
    public static String readText(final InputStream input) throws IOException
    {
        return readText(input, null);
    }

    /**
     * Read the text of an input stream with a given charset
     *
     * @param input
     *            input stream, null-safety.
     * @param charsetName
     *            character encoding to use for input stream, null to use "UTF-8"
     * @return the text of the input stream, or null if cannot read the
     *         input stream.
     */
    public static String readText(final InputStream input, final String charsetName)
            throws IOException
    {
        // Null input gives null rather than an exception.
        if (input != null)
        {
            String charset = charsetName != null ? charsetName : "utf-8";
            StringBuilder builder = new StringBuilder();
            // The reader is not closed, so the stream stays with the caller; readFile closes its
            // own.
            Reader reader = new InputStreamReader(input, charset);

            char[] buff = new char[512];
            int len = reader.read(buff);
            // read returns -1 at end of stream, which ends the loop.
            while (len > 0)
            {
                builder.append(buff, 0, len);
                len = reader.read(buff);
            }
            return builder.toString();
        }

        return null;
    }
}
