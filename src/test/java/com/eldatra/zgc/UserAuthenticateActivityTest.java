/*
 * Drives the certification screen through the image selector and checks what reaches the server.
 * The helpers share one flow: picture writes a PNG, pick starts the selector from a slot and
 * returns its result to the screen, and stored waits for the uploaded path in the slot's tag. One
 * test submits personal and then enterprise details for the same user and reads the user back from
 * the server. Another walks through refusals of incomplete or malformed input. The last pauses the
 * image loader to watch a slot switch from its local preview to the server's copy.
 */
package com.eldatra.zgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.eldatra.zgc.model.CheckStatus;
import com.eldatra.zgc.model.User;
import com.eldatra.zgc.model.UserEnterpriseInfo;
import com.eldatra.zgc.model.UserPersonalInfo;
import com.eldatra.zgc.net.UserNet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import pers.ksy.common.android.TimeUtil;

public class UserAuthenticateActivityTest extends AppTest {

    /** Writes a real PNG over the selector's size floor into Pictures; returns its path. */
    static String picture() throws Exception {
        // The file keeps a fixed name in the public Pictures folder, so each call points at the
        // same picture.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "pick.png");
        // The image is written only when the folder was just created or the file is missing, so
        // later calls in the same run reuse it.
        if (dir.mkdirs() || !file.exists()) {
            // Random pixels keep the 256×256 PNG from compressing to a few bytes, and the fixed
            // seed 1 makes the picture identical on every write.
            BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
            Random random = new Random(1);
            for (int i = 0; i < 256 * 256; i++) {
                image.setRGB(i % 256, i / 256, random.nextInt());
            }
            ImageIO.write(image, "png", file);
        }
        return file.getAbsolutePath();
    }

    /** Taps the slot, ticks the picture in the selector stand-in and hands its answer back. */
    static void pick(Activity activity, View slot) throws Exception {
        // The picture must exist before the click starts the selector.
        picture();
        slot.performClick();
        // Robolectric records a for-result start in its plain started queue too, so that entry is
        // drained here. Otherwise a later getNextStartedActivity in a test would return the
        // selector instead of what the screen starts after submitting.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        // The selector is built from the captured request, so it gets the extras the slot's click
        // put on it.
        ImagesSelectorActivity selector = Robolectric.buildActivity(ImagesSelectorActivity.class, request).setup().get();
        ListView list = (ListView) selector.findViewById(android.R.id.list);
        list.performItemClick(list, 0, 0);
        selector.findViewById(android.R.id.button1).performClick();
        // Hands the selector's result code and intent back to the screen under the same request,
        // as a real return would.
        shadowOf(activity).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /** Waits for the stored path the upload puts in the view's tag. */
    static String stored(View tagged) throws Exception {
        // String.valueOf turns a null tag into the text null, so the wait keeps polling until the
        // upload puts a files/ path there instead of failing on a missing tag.
        await(() -> String.valueOf(tagged.getTag()).startsWith("files/"));
        return (String) tagged.getTag();
    }

    static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private UserAuthenticateActivity open(User.Type type) {
        // The type travels in the userType extra, the same extra the user center puts on the
        // intent it starts for certification.
        return Robolectric.buildActivity(UserAuthenticateActivity.class,
                new Intent(app(), UserAuthenticateActivity.class).putExtra("userType", type)).setup().get();
    }

    @Test
    public void personalAndEnterpriseInfoReachTheServerWaitingForReview() throws Exception {
        signUp("13900000001", null);
        UserAuthenticateActivity personal = open(User.Type.PROJECT);
        fill(personal, R.id.et_personal_name, "Zhang San");
        fill(personal, R.id.et_personal_id_card, "110101199001011234");
        View front = personal.findViewById(R.id.img_id_card_front);
        View back = personal.findViewById(R.id.img_id_card_back);
        // Both slots are picked before either upload is awaited. The two stored paths are
        // collected afterwards and compared with the server's copy at the end.
        pick(personal, front);
        pick(personal, back);
        String frontImg = stored(front);
        String backImg = stored(back);
        personal.findViewById(R.id.btn_submit).performClick();
        // A personal submission by a PROJECT user finishes the screen without starting another
        // one. The MACHINE submission below goes on to the machine screen.
        await(personal::isFinishing);
        assertNull(shadowOf(personal).getNextStartedActivity());

        // The second submission comes from the same signed-in user with the MACHINE type. The
        // server's user should then hold both infos and the last type.
        UserAuthenticateActivity enterprise = open(User.Type.MACHINE);
        enterprise.findViewById(R.id.radio_enterprise).performClick();
        assertEquals(View.VISIBLE, enterprise.findViewById(R.id.form_enterprise_info).getVisibility());
        fill(enterprise, R.id.et_enterprise_name, "Eldatra Ltd");
        // Typed without zero padding, while the final check expects 2015-03-08. So the entry must
        // reach the server as a date, not as the raw text.
        fill(enterprise, R.id.et_enterprise_registered_date, "2015-3-8");
        fill(enterprise, R.id.et_enterprise_registered_fund, "500");
        fill(enterprise, R.id.et_enterprise_business_license_no, "BL-42");
        fill(enterprise, R.id.et_enterprise_legal_person, "Li Si");
        fill(enterprise, R.id.et_enterprise_legal_person_no, "110101198001011234");
        View license = enterprise.findViewById(R.id.img_business_license);
        pick(enterprise, license);
        String licenseImg = stored(license);
        enterprise.findViewById(R.id.btn_submit).performClick();
        await(enterprise::isFinishing);
        assertEquals(MachineActivity.class.getName(),
                shadowOf(enterprise).getNextStartedActivity().getComponent().getClassName());

        // Reads the user back from the server, so the checks below cover what was stored rather
        // than what the screen kept.
        User user = call(User.RESULT_TYPE_TOKEN, h -> new UserNet(app()).get(h)).getBody();
        assertEquals(User.Type.MACHINE, user.getType());
        UserPersonalInfo p = user.getUserPersonalInfo();
        assertEquals(Arrays.asList("Zhang San", "110101199001011234", frontImg, backImg, CheckStatus.WAIT_TO_HECK),
                Arrays.asList(p.getName(), p.getIdNo(), p.getFrontIdCardImg(), p.getBackIdcardImg(), p.getCheckStatus()));
        UserEnterpriseInfo e = user.getUserEnterpriseInfo();
        // The fund is compared with the Integer 500 through equals, so the getter must give an
        // Integer equal to 500. A Long or Double would not match.
        assertEquals(Arrays.asList("Eldatra Ltd", "2015-03-08", 500, "BL-42", "Li Si", "110101198001011234",
                licenseImg, CheckStatus.WAIT_TO_HECK), Arrays.asList(e.getName(),
                TimeUtil.formatDate(e.getRegisteredDate()), e.getRegisteredFund(),
                e.getBusinessLicenseNo(), e.getLegalPerson(), e.getLegalPersonIdNo(), e.getBusinessLicenseImg(),
                e.getCheckStatus()));
    }

    @Test
    public void refusedSubmissionShowsTheServersMessageAndStays() throws Exception {
        signUp("13900000002", null);
        UserAuthenticateActivity activity = open(User.Type.PROJECT);
        // An empty personal form is refused with the name-required text shown as a toast.
        activity.findViewById(R.id.btn_submit).performClick();
        await(() -> "请填写姓名".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.radio_enterprise).performClick();
        fill(activity, R.id.et_enterprise_name, "Eldatra Ltd");
        // Name and licence number are filled but the fund is left empty, so the next refusal is
        // the one about the fund.
        fill(activity, R.id.et_enterprise_business_license_no, "BL-42");
        activity.findViewById(R.id.btn_submit).performClick();
        await(() -> "请填写注册资金".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A fractional fund such as 12.5 is rejected on the field through setError. The error is
        // read right after the click with no wait, so this check happens on the screen itself.
        fill(activity, R.id.et_enterprise_registered_fund, "12.5");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("注册资金格式不正确", String.valueOf(((EditText) activity.findViewById(R.id.et_enterprise_registered_fund)).getError()));
        assertFalse(activity.isFinishing());
        fill(activity, R.id.et_enterprise_registered_fund, "500");
        activity.findViewById(R.id.btn_submit).performClick();
        await(activity::isFinishing);
        // A newly opened screen shows 500 in the fund field, so the submitted enterprise info is
        // loaded back into the form.
        assertEquals("500", ((EditText) open(User.Type.PROJECT).findViewById(R.id.et_enterprise_registered_fund)).getText().toString());
    }

    @Test
    public void pickedImageIsUploadedAndTheServersCopyShown() throws Exception {
        signUp("13900000003", null);
        UserAuthenticateActivity activity = open(User.Type.PROJECT);
        RelativeLayout slot = (RelativeLayout) activity.findViewById(R.id.img_id_card_front);
        // Child 0 of the slot is the image view. Child 1 must be hidden once the server's image
        // has loaded.
        ImageView shown = (ImageView) slot.getChildAt(0);
        // Paused, the local preview cannot finish before the server's copy takes the view over.
        ImageLoader.getInstance().pause();
        try {
            pick(activity, slot);
            // While the loader is paused, the view carries the uploading tag right after the pick.
            assertEquals("uploading", shown.getTag());
            String path = stored(slot);
            // The loader's pending URI for the view must begin with the server address plus the
            // stored path, which means the view is now bound to the server's copy.
            assertTrue(ImageLoader.getInstance().getLoadingUriForView(shown).startsWith(server.url() + "/" + path));
        } finally {
            // Resuming in finally keeps the shared ImageLoader singleton from staying paused for
            // later tests when an assertion above fails.
            ImageLoader.getInstance().resume();
        }
        // Loading counts as done once a drawable is set and the loader no longer holds a pending
        // URI for the view.
        await(() -> shown.getDrawable() != null && ImageLoader.getInstance().getLoadingUriForView(shown) == null);
        assertEquals(View.GONE, slot.getChildAt(1).getVisibility());
    }
}
