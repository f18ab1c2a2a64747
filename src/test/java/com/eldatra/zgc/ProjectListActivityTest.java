/*
 * Tests paging on two list screens with ten items per page. The first test covers the owner's
 * project list: load-more appends pages until the last one and then reports that nothing remains,
 * and a refresh starts over from the first page. Rows show the distance from the device's
 * simulated location. The second test covers the sent-broadcast list: a page that fails to load is
 * requested again on the next load-more. Shared static state, the API root and the stored
 * location, is set for a test and put back afterwards.
 */
package com.eldatra.zgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.eldatra.zgc.fragment.ProjectListFragment;
import com.eldatra.zgc.model.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

public class ProjectListActivityTest extends AppTest {

    @After
    public void forgetLocation() {
        MyApplication.mLocation = null;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // Scrolling first makes sure a row far down, such as position 11, is bound before its
        // holder is looked up.
        list.scrollToPosition(position);
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void myProjectsLoadByTensUpToTheLastPageAndRefresh() throws Exception {
        signUp("13820000001", User.Type.PROJECT);
        // A project saved by a different user must not show in the second user's list.
        ProjectActivityTest.saveProject("Other's", 39.9, 116.4);
        signUp("13820000002", User.Type.PROJECT);
        for (int i = 1; i <= 12; i++) {
            ProjectActivityTest.saveProject("P" + i, 39.9, 116.4);
        }
        // A platform position 0.01 degrees north of the projects: 1.11 km.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.91);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The location reaches the app asynchronously; the list reads the distance from it.
        await(() -> MyApplication.mLocation != null);

        ProjectListActivity a = Robolectric.setupActivity(ProjectListActivity.class);
        ProjectListFragment f = (ProjectListFragment) a.getSupportFragmentManager().findFragmentById(R.id.layout_list);
        BGARefreshLayout layout = a.findViewById(R.id.rl_refresh);
        RecyclerView list = a.findViewById(R.id.list);
        // The first page holds ten of the twelve projects, newest first, so P12 is on top.
        await(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("P12", rowText(list, 0, R.id.tv_name));
        assertEquals("1.11km", rowText(list, 0, R.id.tv_distance));

        // true means another page was requested; it brings the last two projects, leaving P1 at
        // position 11.
        assertTrue(f.onBGARefreshLayoutBeginLoadingMore(layout));
        await(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("P1", rowText(list, 11, R.id.tv_name));
        // After the last page, load-more returns false and asks for nothing.
        assertFalse(f.onBGARefreshLayoutBeginLoadingMore(layout));

        ProjectActivityTest.saveProject("P13", 39.9, 116.4);
        f.onBGARefreshLayoutBeginRefreshing(layout);
        // A refresh reloads only the first page, so the count drops back to ten with the new P13
        // on top.
        await(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("P13", rowText(list, 0, R.id.tv_name));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking a row starts the project screen, which must fill both tabs with that project.
        ProjectActivityTest.openFilled(shadowOf(a).getNextStartedActivity(), "P13");
    }

    @Test
    public void sentBroadcastsLoadMoreByTensAndAFailedPageIsAskedForAgain() throws Exception {
        // A machine user must exist so that each broadcast has a recipient.
        signUp("13820000003", User.Type.MACHINE);
        signUp("13820000004", User.Type.PROJECT);
        for (int i = 1; i <= 11; i++) {
            ProjectBroadcastTest.broadcast("P" + i);
        }
        MyProjectBroadcastListActivity outbox = Robolectric.setupActivity(MyProjectBroadcastListActivity.class);
        RecyclerView list = outbox.findViewById(R.id.list);
        BGARefreshLayout layout = outbox.findViewById(R.id.rl_refresh);
        await(() -> list.getAdapter().getItemCount() == 10);
        // Pointing the API root at a missing path makes the next page request fail with Not Found.
        MyApplication.API_ROOT = server.url() + "/nowhere";
        assertTrue(outbox.onBGARefreshLayoutBeginLoadingMore(layout));
        await(() -> "网络错误：Not Found".equals(ShadowToast.getTextOfLatestToast()));
        MyApplication.API_ROOT = server.url();
        // With the root restored, load-more asks for the same second page again, so the eleventh
        // broadcast arrives instead of being skipped.
        assertTrue(outbox.onBGARefreshLayoutBeginLoadingMore(layout));
        await(() -> list.getAdapter().getItemCount() == 11);
    }
}
