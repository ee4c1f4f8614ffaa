/*
 * Builds small book files on disk for the tests: raw bytes, a minimal EPUB zip, and a UMD file put
 * together from header, function and data blocks. Each builder writes to the given file and
 * returns it, so the call can sit inside the open or pick step that uses it.
 */
package com.altavan.vBook;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes the books the tests open.
 */
public class Books
{
    /**
     * Writes the bytes exactly as given, with no encoding step, so a test can write GBK text or a
     * leading mark.
     */
    public static File write(File file, byte[] data) throws Exception
    {
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * An EPUB titled "Three Chapters" whose chapter i (from 1) is titled "Chapter i" and repeats
     * "Text of chapter i. " 300 times.
     */
    public static File epub(File file, int chapters) throws Exception
    {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        StringBuilder items = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        for (int i = 1; i <= chapters; i++)
        {
            items.append("<item id=\"c" + i + "\" href=\"ch" + i + ".xhtml\"/>");
            spine.append("<itemref idref=\"c" + i + "\"/>");
            // A string of 300 NUL chars with each NUL replaced by the phrase, so chapter 2 gets
            // "Text of chapter 2. " 300 times.
            String body = new String(new char[300]).replace("\0", "Text of chapter " + i + ". ");
            entry(zip, "OEBPS/ch" + i + ".xhtml", "<html><head><title>Chapter " + i + "</title></head><body><p>" + body + "</p></body></html>");
        }
        // The container names OEBPS/content.opf, whose manifest and spine list the chapters in
        // order c1, c2, c3.
        entry(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
        entry(zip, "OEBPS/content.opf", "<package><metadata><dc:title xmlns:dc=\"dc\">Three Chapters</dc:title></metadata><manifest>" + items + "</manifest><spine>" + spine + "</spine></package>");
        zip.close();
        return file;
    }

    /**
     * Starting an entry ends the previous one in ZipOutputStream, so no closeEntry is needed;
     * close at the end finishes the last entry.
     */
    private static void entry(ZipOutputStream zip, String name, String text) throws Exception
    {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
    }

    /**
     * A UMD book "Tales" with the chapters "One" ("First.\u2029Line") and "Two" ("Second.").
     */
    public static File umd(File file) throws Exception
    {
        byte[] first = "First.\u2029Line".getBytes("UTF-16LE");
        // Both chapters run together; the first chapter alone gives the byte length at which the
        // second begins.
        byte[] text = ("First.\u2029Line" + "Second.").getBytes("UTF-16LE");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { (byte) 0x89, (byte) 0x9B, (byte) 0x9A, (byte) 0xDE });
        function(out, 0x01, new byte[] { 1, 0, 0 });
        function(out, 0x02, "Tales".getBytes("UTF-16LE"));
        function(out, 0x83, new byte[4]);
        // Two little-endian ints, 0 and the byte length of the first chapter's text, which are
        // where the two chapters start in text.
        data(out, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(first.length).array());
        function(out, 0x84, new byte[4]);
        // Each name is a length byte followed by its UTF-16LE bytes: 6 bytes for the three
        // characters of "One" or "Two".
        data(out, new byte[] { 6, 'O', 0, 'n', 0, 'e', 0, 6, 'T', 0, 'w', 0, 'o', 0 });
        Deflater deflater = new Deflater();
        deflater.setInput(text);
        deflater.finish();
        byte[] compressed = new byte[1024];
        // The 1024-byte buffer holds the deflated short text; deflate returns how many bytes it
        // used, and the copy keeps only those.
        int length = deflater.deflate(compressed);
        data(out, java.util.Arrays.copyOf(compressed, length));
        function(out, 0x81, new byte[4]);
        data(out, new byte[4]);
        return write(file, out.toByteArray());
    }

    private static void function(ByteArrayOutputStream out, int type, byte[] content) throws Exception
    {
        // A five-byte header of '#', the type, two zeros and a length byte that counts the header
        // plus the content, so four content bytes give 9.
        out.write(new byte[] { '#', (byte) type, 0, 0, (byte) (5 + content.length) });
        out.write(content);
    }

    private static void data(ByteArrayOutputStream out, byte[] content) throws Exception
    {
        out.write('$');
        // The length int counts the nine header bytes, '$' and two ints, plus the content.
        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(0x1000).putInt(9 + content.length).array());
        out.write(content);
    }
}
