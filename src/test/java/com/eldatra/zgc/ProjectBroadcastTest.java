/*
 * Follows a project broadcast from the owner to machine users and back. A machine user's inbox
 * lists the broadcast as unread with its details hidden. Confirming the read reveals the project
 * and its contact, and the row then opens the project read-only. The owner's outbox shows who read
 * it and when. The current user is switched by assigning MyApplication.currentUser between
 * screens. A second broadcast checks that the newest unread one tops both lists after a refresh. A
 * last test opens the inbox with no user signed up and expects a refusal.
 */
package com.eldatra.zgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldatra.zgc.model.User;
import com.eldatra.zgc.net.ProjectNet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import pers.ksy.common.android.model.Result;

public class ProjectBroadcastTest extends AppTest {

    /**
     * Waits until the list has rows, lays it out at a fixed exact size so the children exist, and
     * returns the top child.
     */
    private static View row(Activity activity) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void broadcastReachesMachineUsersUnreadAndOwnerSeesWhoReadIt() throws Exception {
        User machineUser = signUp("13900000001", User.Type.MACHINE);
        User owner = signUp("13900000002", User.Type.PROJECT);
        String id = ProjectActivityTest.saveProject("Bridge", 39.9, 116.4);
        // Only one machine user has signed up, so the server reports reaching one user.
        assertEquals("已广播给1位机械用户", call(Result.RESULT_TYPE_TOKEN,
                h -> new ProjectNet(app()).addBroadcast(id, h)).getHeader().getMessage());

        MyApplication.currentUser = machineUser;
        ProjectBroadcastListActivity inbox = Robolectric.setupActivity(ProjectBroadcastListActivity.class);
        View unread = row(inbox);
        // An unread row hides the project behind a generic notice and hides the contact block.
        assertEquals("您有一条未读消息，请注意查收", text(unread, R.id.tv_project_name));
        assertEquals("未读", text(unread, R.id.tv_status));
        assertEquals(View.GONE, unread.findViewById(R.id.ll_contact).getVisibility());
        unread.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each poll lays the list out again, so the check sees the rebound row once the reload
        // arrives.
        await(() -> "已读".equals(text(row(inbox), R.id.tv_status)));
        View read = row(inbox);
        assertEquals("已读取", ShadowToast.getTextOfLatestToast());
        assertEquals("Bridge", text(read, R.id.tv_project_name));
        assertEquals("Li", text(read, R.id.tv_contactName));
        assertEquals("13900000000", text(read, R.id.tv_contactNumber));
        assertEquals(View.VISIBLE, read.findViewById(R.id.ll_contact).getVisibility());
        read.performClick();
        // A read row opens the project screen with its id and in read-only mode.
        Intent opened = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("id"));
        assertTrue(opened.getBooleanExtra("readonly", false));
        ProjectActivityTest.openFilled(opened, "Bridge");

        MyApplication.currentUser = owner;
        MyProjectBroadcastListActivity outbox = Robolectric.setupActivity(MyProjectBroadcastListActivity.class);
        View sent = row(outbox);
        assertEquals("Bridge", text(sent, R.id.tv_project_name));
        assertEquals("已读", text(sent, R.id.tv_status));
        // The outbox names the reader and shows the reader's mobile as the contact.
        assertEquals("Owner 13900000001", text(sent, R.id.tv_contactName));
        assertEquals("13900000001", text(sent, R.id.tv_contactNumber));
        // The read time is shown as today's date, formatted with the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(sent, R.id.tv_read_time));

        // A newer unread broadcast takes the top row over from the read one.
        broadcast("Tunnel");
        // After the second broadcast the outbox holds two rows; the unread one comes first, with
        // no read time and no contact shown.
        View unsent = refreshed(outbox, 2);
        assertEquals("未读", text(unsent, R.id.tv_status));
        assertEquals("", text(unsent, R.id.tv_read_time));
        assertEquals(View.GONE, unsent.findViewById(R.id.ll_contact).getVisibility());
        MyApplication.currentUser = machineUser;
        // The machine user's inbox also lists the new, still unread broadcast first, with its
        // contact hidden.
        assertEquals(View.GONE, refreshed(inbox, 2).findViewById(R.id.ll_contact).getVisibility());
    }

    /**
     * Saves a project for the current user and broadcasts it to machine users.
     */
    static void broadcast(String name) throws Exception {
        String id = ProjectActivityTest.saveProject(name, 39.9, 116.4);
        call(Result.RESULT_TYPE_TOKEN, h -> new ProjectNet(app()).addBroadcast(id, h));
    }

    private static View refreshed(Activity activity, int count) throws Exception {
        ((BGARefreshLayout.BGARefreshLayoutDelegate) activity).onBGARefreshLayoutBeginRefreshing(activity.findViewById(R.id.rl_refresh));
        await(() -> ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount() == count);
        return row(activity);
    }

    @Test
    public void refusedPageShowsItsMessageAndListsNothing() throws Exception {
        ProjectBroadcastListActivity inbox = Robolectric.setupActivity(ProjectBroadcastListActivity.class);
        // No user is signed up, so the page request is refused with a toast and the list stays
        // empty.
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) inbox.findViewById(R.id.list)).getAdapter().getItemCount());
    }
}
