/*
 * Drives the calculator screen through its buttons under Robolectric: the arithmetic display,
 * setting, resetting and checking the unlock code, signing in by long press, the update offer and
 * the front-camera photos. Keys are typed as characters that map to button ids, and withCode
 * stores a code before the start, so the screen opens to unlock instead of to first-time setup.
 */
package com.elravan.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.b_2;
import com.elravan.gallerylock.tool.camera.CameraManager;
import com.elravan.gallerylock.util.AppSettings;
import com.smart.tools.gallerylock.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

public class CalculatorTest extends VaultTestBase {
    /**
     * A character's index in KEYS picks the id at the same index in IDS, so digits map to the
     * number buttons, 's' to delete_btn, 'a' to ac_btn and 'r' to reset; both must keep the same
     * length and order, and a character not in KEYS gives index -1 and an out-of-bounds error.
     */
    private static final String KEYS = "0123456789+-*/=.%sar";
    private static final int[] IDS = {R.id.num_zero, R.id.num_one, R.id.num_two, R.id.num_three, R.id.num_four,
            R.id.num_five, R.id.num_six, R.id.num_seven, R.id.num_eight, R.id.num_nine, R.id.plus_btn,
            R.id.subtract_btn, R.id.multiply_btn, R.id.divide_btn, R.id.equal_btn, R.id.dot_btn, R.id.percent_btn,
            R.id.delete_btn, R.id.ac_btn, R.id.reset};

    private static void type(Calculator calculator, String keys) {
        for (char key : keys.toCharArray()) click(calculator, IDS[KEYS.indexOf(key)]);
    }

    private static String shows(Calculator calculator, int id) {
        return ((TextView) calculator.findViewById(id)).getText().toString();
    }

    private Calculator withCode(String code) {
        App.getDatabaseHelper(app).createTable(App.getDatabase(app), "table_password");
        App.getDatabaseHelper(app).insertValue(App.getDatabase(app), "table_password", code);
        return start(Calculator.class, new Intent());
    }

    @Test
    public void arithmetic() {
        Calculator calculator = withCode("4321");
        // The sums run back to back with no clear: a digit after '=' starts anew, while an
        // operator carries on from the result, e.g. "2-9=-+4=" gives -7, the '+' replaces the '-',
        // and -7+4 is -3; in "3-8=s=" the 's' flips -5 to 5.
        String[][] sums = {{"12+3=", "15"}, {"8/0=", "error"}, {"1.5*2=", "3"}, {"9-4=", "5"}, {"3-8=s=", "5"},
                {"2-9=-+4=", "-3"}, {"1.5-4=-1.5=", "-4"}, {"1.5-4=*1.5=", "-3.75"}, {"8/0.0=", "error"}};
        for (String[] sum : sums) {
            type(calculator, sum[0]);
            assertEquals(sum[0], sum[1], shows(calculator, R.id.result_text));
        }
        type(calculator, "50%");
        assertEquals("0.5", shows(calculator, R.id.content_text));
        // After three 'a' presses, 5 then 's' shows the negated entry in brackets, and "+3=" then
        // works on -5, giving -2.
        type(calculator, "aaa5s");
        assertEquals("(-5)", shows(calculator, R.id.content_text));
        type(calculator, "+3=");
        assertEquals("-2", shows(calculator, R.id.result_text));
        // "12a" leaves "1", so 'a' drops the last character of the entry.
        type(calculator, "12a");
        assertEquals("1", shows(calculator, R.id.content_text));
        // The default locale is set back before the assert, so a failure cannot leave later tests
        // in German; the result must still read "2.5" with a dot although German uses a comma.
        Locale.setDefault(Locale.GERMANY);
        type(calculator, "a1.5+1=");
        Locale.setDefault(Locale.US);
        assertEquals("2.5", shows(calculator, R.id.result_text));
    }

    @Test
    public void firstStartSetsTheCodeTwice() throws Exception {
        Calculator calculator = start(Calculator.class, new Intent());
        // With no code stored the setup layout shows; 'r' drops the first entry, the mismatched
        // pair 5678 and 5679 gets the two-times warning, and the matching pair 2468 is saved.
        assertTrue(shown(calculator.findViewById(R.id.layoutPassword)));
        type(calculator, "1234");
        type(calculator, "r");
        type(calculator, "5678");
        type(calculator, "5679");
        assertEquals(app.getString(R.string.wrongPwdTwoTimes), ShadowToast.getTextOfLatestToast());
        type(calculator, "2468");
        type(calculator, "2468");
        assertEquals(app.getString(R.string.setPwdSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("2468", App.getDatabaseHelper(app).getValue(App.getDatabase(app), "table_password"));
        assertTrue(calculator.isFinishing());
        // The activity started by the one the calculator starts must be the main screen.
        assertTrue(startNext(startNext(calculator)) instanceof MainActivity);
    }

    @Test
    public void storedCodeUnlocksAndOthersDoNot() throws Exception {
        Calculator calculator = withCode("4321");
        type(calculator, "4322");
        assertFalse(calculator.isFinishing());
        type(calculator, "aaaa4321");
        assertTrue(calculator.isFinishing());
        assertTrue(startNext(startNext(calculator)) instanceof MainActivity);
    }

    @Test
    public void resetReplacesTheCode() {
        Calculator calculator = withCode("4321");
        // The "reset" extra opens a screen that takes a new code twice and then finishes without
        // starting anything; afterwards the old code 4321 no longer unlocks.
        Calculator reset = start(Calculator.class, new Intent().putExtra("reset", true));
        type(reset, "8642");
        type(reset, "8642");
        assertTrue(reset.isFinishing());
        assertNull(shadowOf(reset).getNextStartedActivity());
        assertEquals("8642", App.getDatabaseHelper(app).getValue(App.getDatabase(app), "table_password"));
        Calculator again = start(Calculator.class, new Intent());
        type(again, "4321");
        assertFalse(again.isFinishing());
    }

    @Test
    public void longPressOnPercentSignsIn() {
        // An account email is stored first; the sign-in result must carry the same email for the
        // screen to finish.
        AppSettings.put(app, "accountEmail", "me@example.com");
        Calculator calculator = withCode("4321");
        calculator.findViewById(R.id.percent_btn).performLongClick();
        assertEquals(9001, shadowOf(calculator).getNextStartedActivityForResult().requestCode);
        // Result code 0 is RESULT_CANCELED and -1 is RESULT_OK: a cancel shows the failure toast,
        // and an OK with a different email keeps the screen open.
        calculator.onActivityResult(9001, 0, null);
        assertEquals(app.getString(R.string.loginFailed), ShadowToast.getTextOfLatestToast());
        calculator.onActivityResult(9001, -1, new Intent().putExtra("email", "other@example.com"));
        assertFalse(calculator.isFinishing());
        calculator.onActivityResult(9001, -1, new Intent().putExtra("email", "me@example.com"));
        assertTrue(calculator.isFinishing());
    }

    @Test
    public void newerRemoteVersionOffersTheUpdate() throws Exception {
        withCode("4321");
        // With no remote config the first start offers nothing; once b_2.config holds a version of
        // 2, the next start shows a dialog whose positive button (-1) opens a store link ending in
        // "id=" and the package name.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        b_2.config = new JSONObject().put("version", 2);
        Calculator calculator = withCode("4321");
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        idle();
        assertTrue(shadowOf(calculator).getNextStartedActivity().getDataString().endsWith("id=" + app.getPackageName()));
    }

    @Test
    public void frontCameraKeepsOnePhotoPerStart() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(app).denyPermissions(PERMISSIONS);
        Calculator calculator = withCode("4321");
        assertNotNull(shadowOf(calculator).getLastRequestedPermission());
        // Request code 1000 with every result -1 (PERMISSION_DENIED) takes no photo, so the folder
        // does not exist and list() returns null.
        calculator.onRequestPermissionsResult(1000, PERMISSIONS, new int[]{-1, -1, -1, -1});
        assertNull(CameraManager.getInvaderFolder().list());
        shadowOf(app).grantPermissions(PERMISSIONS);
        // After the grant, the same callback with empty arrays yields one photo, and a fresh start
        // adds a second; the list screen then holds three children.
        calculator.onRequestPermissionsResult(1000, new String[0], new int[0]);
        assertEquals(1, CameraManager.getInvaderFolder().list().length);
        destroy(calculator);
        start(Calculator.class, new Intent());
        assertEquals(2, CameraManager.getInvaderFolder().list().length);
        LinearLayout photos = (LinearLayout) start(InvaderActivity.class, new Intent()).findViewById(R.id.invader_list);
        assertEquals(3, photos.getChildCount());
    }
}
