/*
 * Robolectric tests that drive the main screen's side drawer and check the started intents,
 * toasts, dialogs, stored settings and drawable resources that follow. Every test opens the drawer
 * with openMenu, and most then click an entry through tap, which finds the entry by its visible
 * label with the depth-first find helper rather than by view id. Several tests destroy the first
 * MainActivity and open a fresh one. This shows that sign-in data, switch values, purchase state
 * and a dismissed guide card are persisted rather than held by the screen. State reset between
 * tests and the start, click, idle and waitUntil helpers come from VaultTestBase.
 */
package com.elravan.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.client.BillingService;
import com.android.client.b_2;
import com.elravan.gallerylock.googleDrive.GoogleDriveDataListActivity;
import com.elravan.gallerylock.tool.AdHelper;
import com.elravan.gallerylock.tool.cache.KeyValueStore;
import com.elravan.gallerylock.tool.google.GoogleGuideDialog;
import com.elravan.gallerylock.util.AppSettings;
import com.google.android.gms.common.ConnectionResult;
import com.smart.tools.gallerylock.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class SideMenuTest extends VaultTestBase {

    /**
     * Starts MainActivity and, through waitUntil, waits for the loading layout to stop being
     * visible before any menu click. It then opens the drawer from the side icon and checks that
     * the drawer layout's start-edge query returns true. The activity is tracked by start, so
     * teardown destroys it.
     */
    MainActivity openMenu() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        waitUntil(() -> !shown(main.findViewById(R.id.layoutLoading)));
        click(main, R.id.mSideIcon);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawerLayout)).g(Gravity.START));
        return main;
    }

    /** Clicks the side menu's item that shows the text. */
    static void tap(MainActivity main, int text) {
        // The search covers only the navigation container, so the same label elsewhere on the
        // screen cannot be matched. A missing label makes find return null, and the next line then
        // throws, failing the test.
        View item = find(main.findViewById(R.id.navigationViewContainer), main.getString(text));
        (item.isClickable() ? item : (View) item.getParent()).performClick();
        // Runs queued main-looper work for 100 ms of fake time, so the click's started intents,
        // toasts and dialogs are visible to the caller.
        idle();
    }

    /**
     * Depth-first, pre-order search that tests the view itself before its children, in index
     * order. It returns the first TextView whose text equals text exactly, or null when none does.
     * A view that is not a group ends the loop at once because the instanceof check is part of the
     * loop condition.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Returns the resource id that Robolectric records for the ImageView's current drawable, so
     * icons such as switch_open and switch_close can be compared by id. The view must be an
     * ImageView holding a drawable created from a resource.
     */
    static int icon(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void headImageSignsIn() throws Exception {
        MainActivity main = openMenu();
        main.findViewById(R.id.head).performClick();
        // The head click must start an activity for result with request code 9001; the same code
        // is fed back below.
        assertEquals(9001, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // Result code 0 (Activity.RESULT_CANCELED) with no data is the failed sign-in path and
        // must produce the loginFailed toast.
        main.onActivityResult(9001, 0, null);
        assertEquals(app.getString(R.string.loginFailed), ShadowToast.getTextOfLatestToast());
        File photo = new File(app.getFilesDir(), "me.png");
        // Copies a PNG from the test resources into app storage, so photoUrl can point to a real
        // local file.
        Files.copy(getClass().getResourceAsStream("/photo.png"), photo.toPath());
        // Result code -1 (Activity.RESULT_OK) with email and photoUrl extras is the success path.
        main.onActivityResult(9001, -1, new Intent().putExtra("email", "me@example.com")
                .putExtra("photoUrl", Uri.fromFile(photo).toString()));
        assertEquals("me@example.com", ((TextView) main.findViewById(R.id.account)).getText().toString());
        // A drawable resource id other than head_default shows that the default head image was
        // replaced.
        assertNotEquals(R.mipmap.head_default, icon(main, R.id.head));
        destroy(main);
        // A fresh MainActivity must show the same account and picture, so the sign-in result must
        // be stored and not kept only by the destroyed screen.
        MainActivity again = openMenu();
        assertEquals("me@example.com", ((TextView) again.findViewById(R.id.account)).getText().toString());
        assertNotEquals(R.mipmap.head_default, icon(again, R.id.head));
    }

    @Test
    public void contactShareRateAndReset() throws Exception {
        MainActivity main = openMenu();
        tap(main, R.string.contact);
        // Contact must start an intent whose data uses the mailto scheme.
        assertEquals("mailto", shadowOf(main).getNextStartedActivity().getData().getScheme());
        tap(main, R.string.share);
        // Share starts a wrapping intent that carries the real share intent in EXTRA_INTENT. Its
        // text must be the fixed prefix followed by the store link for this package.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Keep your pictures private: " + AppSettings.getStoreLink(app.getPackageName()),
                share.getStringExtra(Intent.EXTRA_TEXT));
        // The first rate tap shows an alert dialog, whose positive button (-1 is
        // DialogInterface.BUTTON_POSITIVE) is clicked before the looper runs.
        tap(main, R.string.rate);
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        idle();
        // After the dialog, the next started activity's data must end with id= and the package
        // name.
        tap(main, R.string.rate);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("id=" + app.getPackageName()));
        // The setting entry starts Calculator carrying a reset extra; only the extra's presence is
        // checked, not its value.
        tap(main, R.string.setting);
        Intent reset = shadowOf(main).getNextStartedActivity();
        assertEquals(Calculator.class.getName(), reset.getComponent().getClassName());
        assertTrue(reset.hasExtra("reset"));
    }

    @Test
    public void switchesKeepTheirValue() throws Exception {
        MainActivity main = openMenu();
        // The mute switch starts in its open state.
        assertEquals(R.mipmap.switch_open, icon(main, R.id.setting_mute));
        tap(main, R.string.mute);
        tap(main, R.string.deleteOnImport);
        // Defaults of true are passed, so false here proves each tap stored false under video_mute
        // and delete_origin.
        assertEquals(false, AppSettings.get(app, "video_mute", true));
        assertEquals(false, AppSettings.get(app, "delete_origin", true));
        assertEquals(R.mipmap.switch_close, icon(main, R.id.setting_mute));
        destroy(main);
        // A new screen must rebuild both switch icons from the stored values.
        MainActivity again = openMenu();
        assertEquals(R.mipmap.switch_close, icon(again, R.id.setting_mute));
        assertEquals(R.mipmap.switch_close, icon(again, R.id.setting_delete));
        // A third tap flips mute back to open, showing that the switch toggles rather than only
        // turning off.
        tap(again, R.string.mute);
        assertEquals(R.mipmap.switch_open, icon(again, R.id.setting_mute));
    }

    @Test
    public void redemptionCodesAreRefused() throws Exception {
        MainActivity main = openMenu();
        // An empty code and a code in dash-separated form are both submitted, and each must be
        // refused with errorRedemptionCode.
        for (String code : new String[]{"", "ABCD-1234"}) {
            // Clearing recorded toasts ensures the checked toast comes from this round and not the
            // previous one.
            ShadowToast.reset();
            tap(main, R.string.exchange);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.dialog_input)).setText(code);
            click(dialog, R.id.dialog_ok);
            assertEquals(app.getString(R.string.errorRedemptionCode), ShadowToast.getTextOfLatestToast());
        }
        // Neither refused code may grant premium.
        assertFalse(AdHelper.isPremium(app));
    }

    @Test
    public void premiumStaysOffUnlessPaid() throws Exception {
        MainActivity main = openMenu();
        // The premium entry starts AdvancedActivity, which startNext builds from the intent the
        // menu sent.
        tap(main, R.string.premium);
        AdvancedActivity advanced = (AdvancedActivity) startNext(main);
        // With no payment recorded, buy shows notPaid, leaves premium off, and b_2.calls still
        // holds the banner 2 entry.
        click(advanced, R.id.buy);
        assertEquals(app.getString(R.string.notPaid), ShadowToast.getTextOfLatestToast());
        assertFalse(AdHelper.isPremium(app));
        assertTrue(b_2.calls.contains("banner 2"));
        // setPaid(true) is undone right after the second click, so the paid state cannot reach
        // later steps or tests. The finishing screen shows the purchase went through.
        BillingService.setPaid(true);
        click(advanced, R.id.buy);
        BillingService.setPaid(false);
        assertTrue(advanced.isFinishing());
        destroy(main);
        // The recorded calls and the in-memory premium flag are cleared before reopening. The
        // assertions below can then pass only if MainActivity restores premium from stored state
        // and then skips banner 2.
        b_2.calls.clear();
        AdHelper.premium = false;
        openMenu();
        assertTrue(AdHelper.premium);
        assertFalse(b_2.calls.contains("banner 2"));
    }

    @Test
    public void driveFileGoesIntoMain() throws Exception {
        MainActivity main = openMenu();
        // Two files, a picture and a text file, are written into the drive folder under app files
        // for the list screen to offer.
        File drive = new File(app.getFilesDir(), "drive");
        Files.write(new File(drive, "beach.jpg").toPath(), "beach".getBytes());
        Files.write(new File(drive, "notes.txt").toPath(), "notes".getBytes());
        // The test runs three rounds. Picking position 0 twice should give loadSuccess and then
        // loadExist for the same file, and picking position 1 should give loadFailed. Each
        // expected name is looked up as a string resource of that name.
        for (String expected : new String[]{"loadSuccess", "loadExist", "loadFailed"}) {
            tap(main, R.string.drive);
            // The intent MainActivity sent for result is started directly. Its result intent is
            // then fed back with request code 1500 and RESULT_OK (-1).
            Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
            GoogleDriveDataListActivity list = (GoogleDriveDataListActivity) start(
                    GoogleDriveDataListActivity.class, request);
            ListView files = list.getListView();
            files.performItemClick(null, expected.equals("loadFailed") ? 1 : 0, 0);
            main.onActivityResult(1500, -1, shadowOf(list).getResultIntent());
            assertEquals(app.getString(app.getResources().getIdentifier(expected, "string", app.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        // Only the first round adds a record, so the main album must end with exactly one entry.
        assertEquals(1, ((java.util.List<?>) KeyValueStore.getInstance(app).get("main")).size());
    }

    @Test
    public void driveConnectionFailureActs() throws Exception {
        MainActivity main = openMenu();
        // An error result carrying no resolution must open a dialog.
        main.onConnectionFailed(new ConnectionResult(ConnectionResult.INTERNAL_ERROR, null));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A result carrying a resolution intent must instead start an activity for result with
        // request code 0.
        main.onConnectionFailed(new ConnectionResult(4, new Intent("resolve")));
        assertEquals(0, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void consentGuideAndGuideCard() throws Exception {
        MainActivity main = openMenu();
        // The gdpr entry must leave consent in b_2.calls.
        tap(main, R.string.gdpr);
        assertTrue(b_2.calls.contains("consent"));
        // Clicking the subtitle must open a GoogleGuideDialog whose views include the googleGuide
        // text. The text is found with the same search used for menu items.
        main.findViewById(R.id.subTitle).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GoogleGuideDialog);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.googleGuide)));
        // One guide card is shown, and clicking it removes it. A fresh MainActivity must not bring
        // the card back, so the dismissal must be stored.
        LinearLayout cards = (LinearLayout) main.findViewById(R.id.guideCardContainer);
        assertEquals(1, cards.getChildCount());
        cards.getChildAt(0).performClick();
        assertEquals(0, cards.getChildCount());
        destroy(main);
        assertEquals(0, ((LinearLayout) openMenu().findViewById(R.id.guideCardContainer)).getChildCount());
    }
}
