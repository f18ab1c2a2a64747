/*
 * Drives the project editor screen end to end against the test server: new projects, validation
 * refusals, opening a saved project, read-only viewing, and recreation. Static helpers fill the
 * info tab (text fields, type spinner, a map tap, an image) and open the requirement dialog. Each
 * step that depends on asynchronously loaded data, such as spinner contents or the list, waits on
 * a condition before it goes on. Results are checked both on screen and by paging the current
 * user's projects back from the server. saveProject, tap and openFilled are also used by the
 * broadcast and list tests.
 */
package com.eldatra.zgc;

import static com.eldatra.zgc.UserAuthenticateActivityTest.pick;
import static com.eldatra.zgc.UserAuthenticateActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.eldatra.zgc.model.MachineType;
import com.eldatra.zgc.model.Project;
import com.eldatra.zgc.model.ProjectMachineRequirement;
import com.eldatra.zgc.model.ProjectType;
import com.eldatra.zgc.model.User;
import com.eldatra.zgc.net.MachineTypeNet;
import com.eldatra.zgc.net.ProjectNet;
import com.eldatra.zgc.net.ProjectTypeNet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import pers.ksy.common.android.TimeUtil;
import pers.ksy.common.android.model.Page;
import pers.ksy.common.android.model.Result;

public class ProjectActivityTest extends AppTest {

    /** Saves a project of currentUser through ProjectNet (second type, one requirement of 3 of the first machine type's second size, one image); returns its id. */
    static String saveProject(String name, double lat, double lng) throws Exception {
        Project p = new Project();
        p.setName(name);
        p.setSize(100);
        p.setDescription("desc " + name);
        p.setContactName("Li");
        p.setContactNumber("13900000000");
        p.setBudgetAmount(1000);
        p.setConstructionPrice(10);
        p.setAddress("site");
        p.setLatitude(lat);
        p.setLongitude(lng);
        p.setImgs("files/1-site.png");
        // Index 1 of the loaded type list; the screen tests expect this type at spinner position
        // 2, one above its list index.
        p.setProjectType(call(ProjectType.RESULT_LIST_TYPE_TOKEN, h -> new ProjectTypeNet(app()).list(h)).getBody().get(1));
        MachineType type = call(MachineType.RESULT_LIST_TYPE_TOKEN, h -> new MachineTypeNet(app()).list(h)).getBody().get(0);
        ProjectMachineRequirement r = new ProjectMachineRequirement();
        r.setMachineType(type);
        // The second size of the first machine type; the opened-project test expects this size's
        // label in the dialog.
        r.setMachineSize(type.getMachineSizes().get(1));
        r.setQuantity(3);
        r.setApproachDate(TimeUtil.parseDate("2026-9-1"));
        r.setDepartureDate(TimeUtil.parseDate("2026-10-1"));
        p.setProjectMachineRequirements(Collections.singletonList(r));
        // The body of the save result is the new project's id, which callers pass to the screen as
        // the "id" extra.
        return call(Result.RESULT_STRING_TYPE_TOKEN, h -> new ProjectNet(app()).saveOrUpdate(p, h)).getBody();
    }

    /** A tap on the map's surface at (x, y). */
    static void tap(MapView map, float x, float y) {
        // Touches go to the map's first child, its drawing surface, not to the MapView itself.
        View surface = map.getChildAt(0);
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down at time 0 and up at 10 ms on the same point, so the map sees a tap rather than a
        // drag.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static ProjectActivity open(String id, boolean readonly) {
        // A null id opens a blank new project; readonly decides whether editing is allowed.
        Intent intent = new Intent(app(), ProjectActivity.class).putExtra("id", id).putExtra("readonly", readonly);
        return Robolectric.buildActivity(ProjectActivity.class, intent).setup().get();
    }

    /** Starts the screen that a place opened, as the app does, and waits until both tabs show the project. */
    static ProjectActivity openFilled(Intent opened, String name) throws Exception {
        ProjectActivity a = Robolectric.buildActivity(ProjectActivity.class, opened).setup().get();
        RecyclerView list = a.findViewById(R.id.list);
        // Both tabs must be ready: the info form shows the name and the requirement list holds the
        // single row that saveProject stores.
        await(() -> text(a.findViewById(R.id.project_form), R.id.et_name).equals(name) && list.getAdapter().getItemCount() == 1);
        return a;
    }

    private static Page<Project> projectsOf(User user) throws Exception {
        return call(Project.RESULT_PAGE_TYPE_TOKEN, h -> new ProjectNet(app()).page(0, 10, null, null, user.getId(), h)).getBody();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void set(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out the list gives it bounds so it binds view holders; without that
        // findViewHolderForAdapterPosition returns null and itemView throws.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Fills the info tab: text fields, second project type, a map tap, one picked image uploaded. */
    private static LatLng fillForm(ProjectActivity a) throws Exception {
        View form = a.findViewById(R.id.project_form);
        Spinner type = a.findViewById(R.id.sp_project_type);
        // Types load asynchronously, so the spinner must hold more than two entries before
        // position 2 can be selected.
        await(() -> type.getCount() > 2);
        type.setSelection(2);
        set(form, R.id.et_name, "Bridge");
        set(form, R.id.et_size, "120");
        set(form, R.id.et_description, "A bridge");
        set(form, R.id.et_budgetAmount, "9000");
        set(form, R.id.et_construction_price, "30");
        MapView map = a.findViewById(R.id.bmapView);
        // The expected coordinates are computed from the same screen point before the tap. The
        // address field then shows them with five decimals using a dot separator, for example 39.9
        // becomes "39.90000".
        LatLng at = map.getMap().getProjection().fromScreenLocation(new Point(60, 40));
        tap(map, 60, 40);
        await(() -> text(form, R.id.et_address).equals(String.format(Locale.US, "%.5f, %.5f", at.latitude, at.longitude)));

        RecyclerView grid = a.findViewById(R.id.grid_images);
        // The first grid cell is where an image is picked; it is looked up again after the pick
        // because the grid may rebind.
        pick(a, row(grid, 0));
        stored(row(grid, 0).findViewById(R.id.image));
        return at;
    }

    private static AlertDialog openRequirementDialog(ProjectActivity a) throws Exception {
        a.findViewById(R.id.btn_add).performClick();
        // The dialog opened by the add button is the latest one shown.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner type = d.findViewById(R.id.sp_machine_type);
        // Position 0 of the machine-type spinner is not a type, so more than one entry means at
        // least one type has loaded.
        await(() -> type.getCount() > 1);
        return d;
    }

    private static void pickFirstMachineType(AlertDialog d) throws Exception {
        ((Spinner) d.findViewById(R.id.sp_machine_type)).setSelection(1);
        Spinner size = d.findViewById(R.id.sp_machine_size);
        await(() -> size.getCount() > 0);
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Running the queued main-looper work lets the click's effects, such as a dismiss or an
        // adapter update, land before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean onScreen(AlertDialog d) {
        // A dismissed dialog's decor view is detached, so this reads false once the dialog has
        // closed.
        return d.getWindow().getDecorView().isAttachedToWindow();
    }

    @Test
    public void addedProjectReachesServerWithRequirementAndCoordinates() throws Exception {
        User user = signUp("13810000001", User.Type.PROJECT);
        ProjectActivity a = open(null, false);
        LatLng at = fillForm(a);
        RecyclerView list = a.findViewById(R.id.list);

        AlertDialog d = openRequirementDialog(a);
        View dv = d.getWindow().getDecorView();
        pickFirstMachineType(d);
        set(dv, R.id.et_quantity, "2");
        set(dv, R.id.et_approachDate, "2026-9-1");
        set(dv, R.id.et_departureDate, "2026-10-1");
        // A valid requirement adds one row and closes the dialog.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertFalse(onScreen(d));
        assertEquals(1, list.getAdapter().getItemCount());
        // Clicking the row reopens the same dialog instance, so dv still reads its fields and
        // shows the stored quantity.
        row(list, 0).performClick();
        assertEquals("2", text(dv, R.id.et_quantity));
        set(dv, R.id.et_quantity, "5");
        // Saving an edited row replaces it in place; the list still holds one row, now showing 5.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("5", text(row(list, 0), R.id.tv_quantity));

        shadowOf(a).clickMenuItem(R.id.action_save);
        await(a::isFinishing);
        Project saved = projectsOf(user).getList().get(0);
        assertEquals("Bridge", saved.getName());
        assertEquals(Integer.valueOf(120), saved.getSize());
        // The contact number is not typed on the form; the saved project carries the signed-up
        // user's mobile.
        assertEquals(user.getMobile(), saved.getContactNumber());
        // The uploaded image is stored under a numeric prefix followed by the picked file's name.
        assertTrue(saved.getImgs().matches("files/\\d+-pick.png"));
        assertEquals(at.latitude, saved.getLatitude(), 1e-9);
        assertEquals(at.longitude, saved.getLongitude(), 1e-9);
        assertEquals(1, saved.getProjectMachineRequirements().size());
        ProjectMachineRequirement r = saved.getProjectMachineRequirements().get(0);
        assertEquals(Integer.valueOf(5), r.getQuantity());
        assertEquals("2026-09-01", TimeUtil.formatDate(r.getApproachDate()));
        // Only the type was chosen in the dialog, so the requirement keeps the first size of that
        // type.
        assertEquals(r.getMachineType().getMachineSizes().get(0), r.getMachineSize());
    }

    @Test
    public void refusalsSendNothingAndJumpToTheirTab() throws Exception {
        User user = signUp("13810000002", User.Type.PROJECT);
        ProjectActivity a = open(null, false);
        ViewPager pager = a.findViewById(R.id.container);
        pager.setCurrentItem(1);
        // Saving an empty form moves the pager back to the info tab, where the name field carries
        // the error.
        shadowOf(a).clickMenuItem(R.id.action_save);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("工程名称不能为空", String.valueOf(((EditText) a.findViewById(R.id.et_name)).getError()));

        fillForm(a);
        RecyclerView list = a.findViewById(R.id.list);
        AlertDialog d = openRequirementDialog(a);
        // With no machine type chosen, the dialog shows a toast and stays open instead of adding a
        // row.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("请选择机械类型!", ShadowToast.getTextOfLatestToast());
        assertTrue(onScreen(d));
        ((Spinner) d.findViewById(R.id.sp_machine_type)).setSelection(5);
        // Once a type is selected, the missing quantity is reported on its field.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("数量不能为空", String.valueOf(((EditText) d.findViewById(R.id.et_quantity)).getError()));
        pickFirstMachineType(d);
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("数量不能为空", String.valueOf(((EditText) d.findViewById(R.id.et_quantity)).getError()));
        // Both the quantity and departure-date errors appear while the dialog stays open.
        assertEquals("请选择出场时间", String.valueOf(((EditText) d.findViewById(R.id.et_departureDate)).getError()));
        assertTrue(onScreen(d));
        // The negative button closes the dialog without adding a row.
        press(d, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(onScreen(d));
        assertEquals(0, list.getAdapter().getItemCount());

        pager.setCurrentItem(0);
        // With a complete info tab but no requirement, saving jumps to the requirements tab, shows
        // a toast, and keeps the screen open.
        shadowOf(a).clickMenuItem(R.id.action_save);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("请添加至少一条项目需求！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // None of the refusals sent a project to the server.
        assertEquals(0, projectsOf(user).getAmount());

        // Held, the server cannot answer the second image's upload before the save.
        pager.setCurrentItem(0);
        synchronized (server) {
            pick(a, row(a.findViewById(R.id.grid_images), 1));
            shadowOf(a).clickMenuItem(R.id.action_save);
            // Saving while an upload is unanswered shows a waiting toast and leaves the pager on
            // the info tab.
            assertEquals("图片正在上传，请等待!", ShadowToast.getTextOfLatestToast());
            assertEquals(0, pager.getCurrentItem());
        }
    }

    @Test
    public void openedProjectFillsBothTabsAndSavesInPlace() throws Exception {
        User user = signUp("13810000003", User.Type.PROJECT);
        String id = saveProject("Tunnel", 39.9, 116.3);
        ProjectActivity a = open(id, false);
        View form = a.findViewById(R.id.project_form);
        Spinner type = a.findViewById(R.id.sp_project_type);
        // The form is filled only after the project loads; the type spinner lands on position 2
        // for the second type.
        await(() -> text(form, R.id.et_name).equals("Tunnel") && type.getSelectedItemPosition() == 2);
        assertEquals("100", text(form, R.id.et_size));
        MapView map = a.findViewById(R.id.bmapView);
        // The saved latitude is placed as the first marker on the map.
        assertEquals(39.9, map.getMap().getMarkers().get(0).getPosition().latitude, 1e-9);
        RecyclerView list = a.findViewById(R.id.list);
        assertEquals("3", text(row(list, 0), R.id.tv_quantity));
        row(list, 0).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling lets the dialog finish filling its spinners with the row's saved type and size.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20吨", ((Spinner) d.findViewById(R.id.sp_machine_size)).getSelectedItem());
        set(d.getWindow().getDecorView(), R.id.et_quantity, "4");
        // Only the quantity changes, so the row keeps its type and size.
        press(d, DialogInterface.BUTTON_POSITIVE);
        RecyclerView grid = a.findViewById(R.id.grid_images);
        // Tapping an existing image opens a viewer for a result, passing the stored path as
        // "data".
        grid.getChildAt(0).performClick();
        assertEquals("files/1-site.png", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("data"));

        set(form, R.id.et_name, "Tunnel 2");
        shadowOf(a).clickMenuItem(R.id.action_save);
        await(a::isFinishing);
        Page<Project> page = projectsOf(user);
        // One project with the same id means the save updated the opened project in place instead
        // of adding a new one.
        assertEquals(1, page.getAmount());
        assertEquals(id, page.getList().get(0).getId());
        assertEquals("Tunnel 2", page.getList().get(0).getName());
        // The untouched image path is kept as stored.
        assertEquals("files/1-site.png", page.getList().get(0).getImgs());
        assertEquals(1, page.getList().get(0).getProjectMachineRequirements().size());
        ProjectMachineRequirement r = page.getList().get(0).getProjectMachineRequirements().get(0);
        assertEquals(Integer.valueOf(4), r.getQuantity());
        assertEquals("20吨", r.getMachineSize().getSize());
    }

    @Test
    public void readOnlyProjectOffersOnlyTheCall() throws Exception {
        signUp("13810000004", User.Type.PROJECT);
        String id = saveProject("Dam", 30.5, 114.3);
        ProjectActivity a = open(id, true);
        EditText name = a.findViewById(R.id.et_name);
        await(() -> name.getText().toString().equals("Dam"));
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // Read-only mode removes the save and broadcast actions from the toolbar.
        assertNull(menu.findItem(R.id.action_save));
        assertNull(menu.findItem(R.id.action_broadcast));
        assertFalse(name.isEnabled());
        // Fields are disabled and the add-requirement button is gone, so no requirement can be
        // added.
        assertEquals(View.GONE, a.findViewById(R.id.btn_add).getVisibility());
        MapView map = a.findViewById(R.id.bmapView);
        // The map is centered on the project's saved position.
        assertEquals(30.5, map.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(114.3, map.getMap().getMapStatus().target.longitude, 1e-9);

        shadowOf(a).clickMenuItem(menu.findItem(R.id.action_call).getItemId());
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call action dials the project's contact number rather than calling it directly.
        assertEquals("tel:13900000000", dial.getDataString());

        ProjectActivity missing = open("missing", true);
        // An unknown id yields a toast once the load fails.
        await(() -> "工程不存在".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(missing).clickMenuItem(R.id.action_call);
        // With no project loaded there is no number, so the call action starts nothing.
        assertNull(shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void recreatedScreenKeepsItsModeItsTabsAndItsDatePicker() throws Exception {
        signUp("13810000005", User.Type.PROJECT);
        String id = saveProject("Dam", 30.5, 114.3);
        ActivityController<ProjectActivity> viewed = Robolectric.buildActivity(ProjectActivity.class,
                new Intent(app(), ProjectActivity.class).putExtra("id", id).putExtra("readonly", true)).setup().recreate();
        ProjectActivity a = viewed.get();
        RecyclerView list = a.findViewById(R.id.list);
        Spinner type = a.findViewById(R.id.sp_project_type);
        // After recreation the project reloads: one requirement and the type at spinner position
        // 2.
        await(() -> list.getAdapter().getItemCount() == 1 && type.getSelectedItemPosition() == 2);
        assertEquals(View.GONE, a.findViewById(R.id.btn_add).getVisibility());
        shadowOf(a).clickMenuItem(R.id.action_call);
        assertEquals("tel:13900000000", shadowOf(a).getNextStartedActivity().getDataString());

        // Without extras the screen opens as a new, editable project.
        ActivityController<ProjectActivity> edited = Robolectric.buildActivity(ProjectActivity.class).setup();
        // Focusing the approach-date field opens the date picker as a fragment tagged
        // "datePicker".
        openRequirementDialog(edited.get()).findViewById(R.id.et_approachDate).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        edited.recreate();
        // The fragment manager restores the picker after recreation, so it is found by its tag.
        DialogFragment picker = (DialogFragment) edited.get().getSupportFragmentManager().findFragmentByTag("datePicker");
        ((DatePickerDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing OK on the restored picker removes the fragment.
        assertFalse(picker.isAdded());
    }
}
