/*
 * Starts the app under Robolectric through Launcher and checks its opening state: a page is shown,
 * the task service is the first service started, the options menu holds eight items in a fixed
 * order with an enabled Speak item, and choosing exit finishes the activity.
 */
package com.altavan.vBook.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.altavan.vBook.Launcher;
import com.altavan.vBook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class VoiceBookActivityTest
{
    @Test
    public void startsWithThePageTheServiceAndTheEightMenuItems() throws Exception
    {
        Launcher launcher = new Launcher().start();
        assertNotNull(launcher.page());
        assertEquals(VoiceBookTaskService.class.getName(), shadowOf(launcher.activity).getNextStartedService().getComponent().getClassName());
        RoboMenu menu = new RoboMenu(launcher.activity);
        // Filling a fresh RoboMenu by calling onCreateOptionsMenu directly means the loop below
        // sees the items in the order the activity adds them.
        launcher.activity.onCreateOptionsMenu(menu);
        assertEquals(8, menu.size());
        int[] ids = { R.id.pro, R.id.history, R.id.open_file, R.id.speak, R.id.jumpTo, R.id.sleep, R.id.settings, R.id.exit };
        for (int i = 0; i < ids.length; i++)
        {
            assertEquals(ids[i], menu.getItem(i).getItemId());
        }
        assertTrue(launcher.item("speak").isEnabled());
        assertEquals("Speak", launcher.item("speak").getTitle().toString());

        launcher.menu("exit");
        assertTrue(launcher.activity.isFinishing());
    }
}
