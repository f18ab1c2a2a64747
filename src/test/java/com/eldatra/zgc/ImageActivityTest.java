/*
 * Tests ImageActivity both as a viewer and as a deleter. It also tests how the project form's
 * image grid handles the delete result and a pick made after logout. The grid helper lays the
 * RecyclerView out by hand so that view holders exist, and counts only the cells that hold an
 * image.
 */
package com.eldatra.zgc;

import static com.eldatra.zgc.UserAuthenticateActivityTest.pick;
import static com.eldatra.zgc.UserAuthenticateActivityTest.picture;
import static com.eldatra.zgc.UserAuthenticateActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.eldatra.zgc.fragment.ProjectFragment;
import com.eldatra.zgc.model.User;
import com.eldatra.zgc.net.UserNet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pers.ksy.common.android.model.Result;

public class ImageActivityTest extends AppTest {

    private static ImageActivity open(Intent intent) {
        return Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
    }

    /**
     * Returns null when the toolbar menu has no delete action.
     */
    private static MenuItem deleteItem(ImageActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete);
    }

    /**
     * Measures and lays out the grid at exactly 1000 by 400 so that each adapter position gets a
     * view holder, then counts the holders whose mItem is set. A grid whose cells do not all fit
     * in that area would yield a null holder here.
     */
    private static int images(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 400);
        int count = 0;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (((ProjectFragment.ImageGridRecyclerViewAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(i)).mItem != null) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void showsTheImageAndOnlyWhenDeletableReturnsItsDataOnDelete() throws Exception {
        Intent intent = new Intent(app(), ImageActivity.class).putExtra("imageSrc", "file://" + picture())
                .putExtra("data", "files/7-pick.png");
        ImageActivity viewer = open(intent);
        ImageView image = (ImageView) viewer.findViewById(R.id.image);
        await(() -> image.getDrawable() != null);
        // Without the deletable extra, the menu has no delete action.
        assertNull(deleteItem(viewer));

        // putExtra changes the same intent, so this deleter gets the same image and data, plus
        // deletable.
        ImageActivity deleter = open(intent.putExtra("deletable", true));
        assertTrue(deleter.onOptionsItemSelected(deleteItem(deleter)));
        assertTrue(deleter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(deleter).getResultCode());
        assertEquals("files/7-pick.png", shadowOf(deleter).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void deletedOrRefusedImageLeavesTheProjectForm() throws Exception {
        signUp("13600000001", User.Type.PROJECT);
        ProjectActivity project = Robolectric.setupActivity(ProjectActivity.class);
        await(() -> project.findViewById(R.id.grid_images) != null);
        RecyclerView grid = (RecyclerView) project.findViewById(R.id.grid_images);
        // Lays the grid out first, which creates the child that pick taps.
        images(grid);
        pick(project, grid.getChildAt(0));
        View cell = grid.getChildAt(0);
        String path = stored(cell.findViewById(R.id.image));
        assertEquals(1, images(grid));

        // Tapping a filled cell starts ImageActivity for a result, passing the cell's stored path
        // as data.
        cell.performClick();
        Intent request = shadowOf(project).getNextStartedActivityForResult().intent;
        assertEquals(path, request.getStringExtra("data"));
        ImageActivity viewer = open(request);
        viewer.onOptionsItemSelected(deleteItem(viewer));
        // Hands the viewer's result back to the form, which removes the image.
        shadowOf(project).receiveResult(request, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(0, images(grid));

        call(Result.RESULT_TYPE_TOKEN, h -> new UserNet(app()).logout(h));
        pick(project, grid.getChildAt(0));
        // While logged out, a pick is refused with the toast 请先登录, and the grid stays empty.
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, images(grid));
    }
}
