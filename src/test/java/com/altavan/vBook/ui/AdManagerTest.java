/*
 * Checks when the ad window is due and what it blocks, reaching the activity's private controller
 * and its adManager by reflection.
 */
package com.altavan.vBook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.altavan.vBook.Books;
import com.altavan.vBook.Launcher;
import com.altavan.vBook.andriod.ui.VBookActivity;
import com.altavan.vBook.util.PreferenceUtils;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest
{
    /**
     * Milliseconds in a day and in a minute.
     */
    private static final long DAY = 86400000L;
    private static final long MINUTE = 60000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * getDeclaredField finds only fields declared by type itself, so the class that declares the
     * field must be passed, not a subclass.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private Launcher launcher;

    private AdManager start() throws Exception
    {
        launcher = new Launcher().start();
        return (AdManager) field(VoiceBookController.class, field(VBookActivity.class, launcher.activity, "controller"), "adManager");
    }

    private void openBook() throws Exception
    {
        launcher.menu("open_file");
        launcher.pick(Books.write(folder.newFile("a.txt"), "A page.".getBytes("UTF-8")).getPath());
    }

    @Test
    public void theAdWindowShowsWhenDueWithABookOpenAndHidesOnClick() throws Exception
    {
        AdManager ads = start();
        // Five minutes with no book open must not show the ad; two minutes after a book is opened
        // must show it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(ads.isVisible());

        openBook();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        launcher.settle();
        assertTrue(ads.isVisible());
        View pageView = (View) launcher.page().getParent();
        // While the ad shows, the page is disabled and Speak is refused, with nothing spoken.
        assertFalse(pageView.isEnabled());
        assertFalse(launcher.activity.onOptionsItemSelected(launcher.item("speak")));
        assertTrue(launcher.spoken().isEmpty());

        ((View) field(AdManager.class, ads, "adView")).performClick();
        assertFalse(ads.isVisible());
        assertTrue(pageView.isEnabled());
        // The click is counted under ad_click_count in the default preferences.
        assertEquals(1, PreferenceUtils.getPreferences(launcher.activity).getInt("ad_click_count", 0));
    }

    @Test
    public void anAdIsDueOnlyWithABookAwayFromAClickAndWithinTheDaysAllowance() throws Exception
    {
        AdManager ads = start();
        // Noon UTC tomorrow: whole days since the epoch plus one gives the next midnight, then
        // half a day is added.
        long noon = (System.currentTimeMillis() / DAY + 1) * DAY + DAY / 2;
        assertFalse(ads.isAdDue(noon));
        openBook();
        assertTrue(ads.isAdDue(noon));

        ads.onAdClicked();
        // 29 minutes after a click is too soon, while noon tomorrow is due again.
        assertFalse(ads.isAdDue(System.currentTimeMillis() + 29 * MINUTE));
        assertTrue(ads.isAdDue(noon));
        // With three clicks, noon is not due but three hours later is.
        ads.clickCount = 3;
        assertFalse(ads.isAdDue(noon));
        assertTrue(ads.isAdDue(noon + 3 * 60 * MINUTE));
    }
}
