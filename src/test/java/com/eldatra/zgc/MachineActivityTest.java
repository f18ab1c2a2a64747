/*
 * Tests MachineActivity and MachineListActivity against the API server. It covers the order in
 * which saving a new machine is refused, opening a saved machine with its type and size already
 * selected, and listing only the current user's machines. save writes machines directly through
 * MachineNet and machinesOf reads them back, while the screens are driven through their spinners,
 * fields, image picks and buttons. Every test runs with LayoutSelectedSpinner in place of
 * Robolectric's own spinner shadow.
 */
package com.eldatra.zgc;

import static com.eldatra.zgc.UserAuthenticateActivityTest.pick;
import static com.eldatra.zgc.UserAuthenticateActivityTest.stored;
import static com.eldatra.zgc.UserAuthenticateActivityTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldatra.zgc.model.Machine;
import com.eldatra.zgc.model.MachineType;
import com.eldatra.zgc.model.User;
import com.eldatra.zgc.net.MachineNet;
import com.eldatra.zgc.net.MachineTypeNet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.util.Arrays;
import java.util.List;

import pers.ksy.common.android.model.Result;

@Config(shadows = MachineActivityTest.LayoutSelectedSpinner.class)
public class MachineActivityTest extends AppTest {

    /**
     * Robolectric's spinner shadow tells the listener of a setSelection at once and again at
     * layout; Android tells it once, at layout, which the screen's type/size hand-over rests on.
     */
    @Implements(AbsSpinner.class)
    public static class LayoutSelectedSpinner extends ShadowAbsSpinner {
        @RealObject
        AbsSpinner spinner;

        /**
         * Calls AbsSpinner's own setSelection through the reflector, so the shadow's extra
         * immediate listener call never happens.
         */
        @Implementation
        protected void setSelection(int position) {
            Reflector.reflector(SpinnerReflector.class, spinner).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface SpinnerReflector {
            @Direct
            void setSelection(int position);
        }
    }

    /**
     * Saves a machine as the current user, using the server's type entry at index type and that
     * type's size entry at index size, with a fixed model and image paths. Returns the new id from
     * the reply body.
     */
    private static String save(int type, int size, String brand) throws Exception {
        MachineType machineType = call(MachineType.RESULT_LIST_TYPE_TOKEN, h -> new MachineTypeNet(app()).list(h))
                .getBody().get(type);
        Machine machine = new Machine();
        machine.setMachineType(machineType);
        machine.setMachineSize(machineType.getMachineSizes().get(size));
        machine.setBrand(brand);
        machine.setModel("M1");
        machine.setNameplateImg("files/1-a.png");
        machine.setMachineImg("files/2-b.png");
        return call(Result.RESULT_STRING_TYPE_TOKEN, h -> new MachineNet(app()).saveOrUpdate(machine, h)).getBody();
    }

    /**
     * Returns the first ten machines of the given user, with the two other filters left null.
     */
    private static List<Machine> machinesOf(User user) throws Exception {
        return call(Machine.RESULT_PAGE_TYPE_TOKEN, h -> new MachineNet(app()).page(0, 10, null, null, user.getId(), h))
                .getBody().getList();
    }

    /**
     * Checks the toast right after the click, so each refusal tested this way must happen before
     * any request is sent.
     */
    private static void saveRefused(MachineActivity activity, String toast) {
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newMachineNeedsTypeBrandModelAndBothImagesThenReachesTheServer() throws Exception {
        User me = signUp("13700000001", User.Type.MACHINE);
        MachineActivity activity = Robolectric.setupActivity(MachineActivity.class);
        Spinner types = (Spinner) activity.findViewById(R.id.sp_machine_type);
        Spinner sizes = (Spinner) activity.findViewById(R.id.sp_machine_size);
        await(() -> types.getCount() == 6);
        saveRefused(activity, "请选择机械类型");
        // The next test opens server entry 1 as 装载机, with 5吨 as its second size. So for these
        // checks to agree with it, spinner position 2 must show server entry 1, which puts each
        // type position one after its list index.
        types.setSelection(2);
        await(() -> sizes.getCount() == 2);
        assertEquals("5吨", sizes.getItemAtPosition(1));
        types.setSelection(5);
        await(() -> sizes.getCount() == 0);
        // With no sizes to pick, save moves on to the brand check, so an empty size list is not
        // refused.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("品牌不能为空", String.valueOf(((EditText) activity.findViewById(R.id.et_brand)).getError()));
        types.setSelection(1);
        await(() -> sizes.getCount() == 3);
        sizes.setSelection(2);
        // Brand and model are checked together, and one click sets both errors.
        activity.findViewById(R.id.btn_save).performClick();
        EditText brand = (EditText) activity.findViewById(R.id.et_brand);
        EditText model = (EditText) activity.findViewById(R.id.et_model);
        assertEquals(Arrays.asList("品牌不能为空", "型号不能为空"),
                Arrays.asList(String.valueOf(brand.getError()), String.valueOf(model.getError())));
        brand.setText("Sany");
        model.setText("SY365");
        // Images are checked after the fields: the nameplate first, then the machine photo.
        saveRefused(activity, "请上传机械铭牌照片!");
        View nameplate = activity.findViewById(R.id.img_nameplate);
        View photo = activity.findViewById(R.id.img_machine);
        pick(activity, nameplate);
        saveRefused(activity, "请上传机械照片!");
        String nameplateImg = stored(nameplate);
        pick(activity, photo);
        // Saving right after the photo pick, before its upload ends, is refused with its own
        // toast.
        saveRefused(activity, "机械照片正在上传，请等待!");
        String photoImg = stored(photo);
        activity.findViewById(R.id.btn_save).performClick();
        await(activity::isFinishing);

        // Spinner position 1 with size position 2 was saved as 挖掘机 with 36吨, which matches the
        // one-position offset of the type spinner.
        Machine machine = machinesOf(me).get(0);
        assertEquals(Arrays.asList("挖掘机", "36吨", "Sany", "SY365", nameplateImg, photoImg),
                Arrays.asList(machine.getMachineType().getName(), machine.getMachineSize().getSize(),
                        machine.getBrand(), machine.getModel(), machine.getNameplateImg(), machine.getMachineImg()));
    }

    @Test
    public void savedMachineOpensWithItsTypeAndSizeAndSavesItsEdit() throws Exception {
        User me = signUp("13700000002", User.Type.MACHINE);
        // Saves server type entry 1 with its size entry 1, which the screen must then show as 装载机
        // and 5吨.
        String id = save(1, 1, "Liugong");
        MachineActivity activity = Robolectric.buildActivity(MachineActivity.class,
                new Intent(app(), MachineActivity.class).putExtra("id", id)).setup().get();
        Spinner types = (Spinner) activity.findViewById(R.id.sp_machine_type);
        Spinner sizes = (Spinner) activity.findViewById(R.id.sp_machine_size);
        // Both spinners settle on the saved values only if the type listener is told once, at
        // layout, which is what LayoutSelectedSpinner arranges.
        await(() -> "装载机".equals(types.getSelectedItem()) && "5吨".equals(sizes.getSelectedItem()));
        assertEquals("Liugong", ((EditText) activity.findViewById(R.id.et_brand)).getText().toString());
        fill(activity, R.id.et_model, "CLG856");
        activity.findViewById(R.id.btn_save).performClick();
        await(activity::isFinishing);
        List<Machine> machines = machinesOf(me);
        // Still one machine with the same id, so saving after opening by id updates it rather than
        // adding another.
        assertEquals(Arrays.asList(1, id, "CLG856", "5吨"), Arrays.asList(machines.size(), machines.get(0).getId(),
                machines.get(0).getModel(), machines.get(0).getMachineSize().getSize()));
    }

    @Test
    public void myMachinesAreListedAndOpenForEditing() throws Exception {
        signUp("13700000003", User.Type.MACHINE);
        // Saves a machine for another user, which the list must leave out.
        save(0, 0, "Other");
        signUp("13700000004", User.Type.MACHINE);
        List<String> ids = Arrays.asList(save(0, 1, "Sany"), save(1, 0, "XCMG"));
        MachineListActivity activity = Robolectric.setupActivity(MachineListActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // The test does not fix the row order, so the brand shown decides which saved id to
        // expect.
        String brand = ((TextView) row.findViewById(R.id.tv_brand)).getText().toString();
        // A newly saved machine shows the status 待审核.
        assertEquals("待审核", ((TextView) row.findViewById(R.id.tv_check_status)).getText().toString());
        row.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MachineActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(ids.get(Arrays.asList("Sany", "XCMG").indexOf(brand)), edit.getStringExtra("id"));
        activity.findViewById(R.id.btn_add).performClick();
        // The add button starts the editor with no id, for a new machine.
        assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }
}
