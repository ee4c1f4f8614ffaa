/*
 * Checks reading aloud: a long page goes to the speech engine in pieces while the menu shows Stop
 * and locks the other items, and with continuous reading left as it is, reading moves on to the
 * next chapter.
 */
package com.altavan.vBook.andriod.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altavan.vBook.Books;
import com.altavan.vBook.Launcher;
import com.altavan.vBook.util.PreferenceUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void speakReadsALongPageInChunksWhileTheMenuShowsStop() throws Exception
    {
        Launcher launcher = new Launcher().start();
        // Turned off so reading ends with this page and the menu goes back to Speak.
        PreferenceUtils.getPreferences(launcher.activity).edit().putBoolean("settings_continuous_reading", false).commit();
        // 2500 copies of the 10-character "Sentence. " make 25000 characters, expected to be
        // spoken as pieces of 10000, 10000 and 5000.
        String text = new String(new char[2500]).replace("\0", "Sentence. ");
        launcher.menu("open_file");
        launcher.pick(Books.write(folder.newFile("long.txt"), text.getBytes("UTF-8")).getPath());

        // Called directly instead of through menu, which would settle and let reading finish
        // before the Stop checks.
        launcher.activity.onOptionsItemSelected(launcher.item("speak"));
        assertEquals("Stop", launcher.item("speak").getTitle().toString());
        assertFalse(launcher.item("open_file").isEnabled());
        assertFalse(launcher.item("history").isEnabled());
        assertFalse(launcher.item("settings").isEnabled());
        assertFalse(launcher.item("jumpTo").isEnabled());
        launcher.settle();

        assertEquals(Arrays.asList(text.substring(0, 10000), text.substring(10000, 20000), text.substring(20000)), launcher.spoken());
        assertEquals("Speak", launcher.item("speak").getTitle().toString());
        assertTrue(launcher.item("open_file").isEnabled());
    }

    @Test
    public void continuousReadingGoesOnWithTheNextPage() throws Exception
    {
        Launcher launcher = new Launcher().start();
        launcher.menu("open_file");
        launcher.pick(Books.epub(folder.newFile("d.epub"), 3).getPath());

        launcher.menu("speak");
        // One second, with settling, is expected to be enough to finish chapter 1 and start
        // chapter 2.
        launcher.waitSeconds(1);

        assertEquals("Chapter 2", launcher.title());
        List<String> spoken = launcher.spoken();
        assertTrue(spoken.get(0).startsWith("Text of chapter 1."));
        assertTrue(spoken.get(1).startsWith("Text of chapter 2."));
        assertEquals("Stop", launcher.item("speak").getTitle().toString());
    }
}
