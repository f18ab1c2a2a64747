/*
 * Checks that each of the two main screens paints its toolbar in the primary color and that every
 * options-menu item starts the activity paired with it. eachItemOpens turns alternating menu ids
 * and activity classes into a lookup, builds the menu on a Robolectric fake menu, then selects
 * each item in order and reads the intent it started from the activity's shadow.
 */
package com.eldatra.zgc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.util.HashMap;
import java.util.Map;

public class MainActivitiesTest extends AppTest {

    /**
     * itemsAndScreens must alternate an Integer menu id and an activity class; an odd count makes
     * the pairing loop throw, and the wrong order fails the casts.
     */
    private static void eachItemOpens(Class<? extends Activity> main, Object... itemsAndScreens) {
        Map<Integer, Class<?>> screens = new HashMap<>();
        for (int i = 0; i < itemsAndScreens.length; i += 2) {
            screens.put((Integer) itemsAndScreens[i], (Class<?>) itemsAndScreens[i + 1]);
        }
        Activity activity = Robolectric.setupActivity(main);
        assertEquals(activity.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Equal sizes mean the screen has no menu item beyond the expected pairs and no expected
        // pair without an item.
        assertEquals(screens.size(), menu.size());
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            activity.onOptionsItemSelected(item);
            // The item title serves as the failure message. An item id missing from the map would
            // make screens.get return null and throw instead of failing cleanly.
            assertEquals(item.getTitle().toString(), screens.get(item.getItemId()).getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void eachMenuItemOfTheMainScreensOpensItsScreen() {
        eachItemOpens(ProjectMainActivity.class, R.id.action_my_projects, ProjectListActivity.class,
                R.id.action_my_broadcasts, MyProjectBroadcastListActivity.class,
                R.id.action_user_center, UserCenterActivity.class);
        eachItemOpens(MachineMainActivity.class, R.id.action_my_machines, MachineListActivity.class,
                R.id.action_project_broadcasts, ProjectBroadcastListActivity.class,
                R.id.action_user_center, UserCenterActivity.class);
    }
}
