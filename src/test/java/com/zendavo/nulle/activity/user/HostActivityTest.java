/*
 * Exercises the gateway list screen against a simulated cloud and the local LitePal store. setUp
 * seeds two stored gateways and the data version. open() starts the activity and waits until the
 * adapter holds three rows: the two gateways, plus the add row at position 2. Each test then
 * drives clicks, dialogs and activity results, and checks the list, toasts and stored Host rows.
 * row() and confirm() only work after open(), since they read the laid-out list and the newest
 * dialog.
 */
package com.zendavo.nulle.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.db.Device;
import com.zendavo.nulle.db.Host;
import com.zendavo.nulle.stub.Home;
import com.zendavo.nulle.utils.SP_Utils;
import com.zendavo.nulle.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gateway list against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {
    /**
     * A code that neither seeded gateway has, used as the gateway to add; the checking test drops
     * its first character to make it one short.
     */
    private static final String NEW_CODE = "ZD0000000000000000000009";
    private HostActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // The servers and the sign-in must be ready before any activity opens, because the list is
        // loaded from the cloud for the signed-in user.
        TestSupport.servers();
        TestSupport.signIn();
        // as the home screen's resync left it
        SP_Utils.saveString("dataVersion", TestSupport.cloud.state.dataVersion());
        // Two seeded gateways, so open() expects three rows: gateways at 0 and 1, and the add row
        // after them.
        new Host(Home.FAMILY_ID, Home.HOST1, "网关1", "1").save();
        new Host(Home.FAMILY_ID, Home.HOST2, "网关2", "1").save();
    }

    private void open() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        list = activity.findViewById(R.id.listview);
        // Three is two gateways plus the trailing row that holds the scan and type-in controls.
        TestSupport.waitFor("the gateways", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    /** The row as the list lays it out now. */
    private View row(int position) {
        // Robolectric does not lay out views on its own, so the list is measured and laid out at
        // 480x1600 before each read; without this the list has no children to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Child index equals adapter position here because every row fits in 1600 pixels and the
        // list is never scrolled.
        return list.getChildAt(position);
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Fills the dialog's fields (by id) and confirms. */
    private static void confirm(int[] ids, String... texts) {
        // Works on the newest dialog, so call it right after the action that opened the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ids and texts pair by index; texts needs at least as many entries as ids.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(texts[i]);
        }
        // Every submit in these tests goes through the dialog_negative button.
        dialog.findViewById(R.id.dialog_negative).performClick();
    }

    private void typeIn(String name, String code) {
        // Row 2 is the add row; ll_text opens a dialog with both a name and a code field.
        row(2).findViewById(R.id.ll_text).performClick();
        confirm(new int[]{R.id.name, R.id.input}, name, code);
    }

    /** The change shows in the list, and the resync stores the family's new data. */
    private void waitForResync(int gateways) {
        // The extra row is the add row: after adding a third gateway the list shows four rows.
        TestSupport.waitFor("the list", () -> list.getAdapter().getCount() == gateways + 1);
        // The wait also requires the stored data version to match the cloud's new one and the Host
        // table to hold exactly this many gateways, so the local store has caught up and not just
        // the adapter.
        TestSupport.waitFor("the resync", () -> TestSupport.cloud.state.dataVersion().equals(SP_Utils.getString("dataVersion", ""))
                && DataSupport.findAll(Host.class).size() == gateways);
    }

    @Test
    public void listGateways() {
        open();
        assertEquals("网关1", name(0));
        // The expected count is the number of home devices whose hostCode is HOST1, compared as
        // text against tv_count.
        long devices = Home.devices().stream().filter(d -> d.hostCode.equals(Home.HOST1)).count();
        assertEquals(String.valueOf(devices), ((TextView) row(0).findViewById(R.id.tv_count)).getText().toString());
        assertEquals("网关2", name(1));
    }

    @Test
    public void introOnTheFirstVisitOnly() {
        open();
        ViewGroup intro = activity.findViewById(R.id.intro);
        assertEquals(View.VISIBLE, intro.getVisibility());
        // The intro's second child is the control that dismisses it.
        intro.getChildAt(1).performClick();
        assertEquals(View.GONE, intro.getVisibility());
        // A fresh activity still hides the intro, so the dismissal outlives the activity that
        // recorded it.
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.intro).getVisibility());
    }

    @Test
    public void addByScanning() {
        open();
        row(2).findViewById(R.id.ll_scan).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is started with type "1" from this screen.
        assertEquals("1", scan.getStringExtra("type"));
        // Returning the scanned code opens a naming dialog that has only the input field.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", NEW_CODE));
        confirm(new int[]{R.id.input}, "车库");
        waitForResync(3);
        assertEquals("车库", name(2));
        // Index 2 is the new gateway, stored after the two seeded ones.
        assertEquals(NEW_CODE, DataSupport.findAll(Host.class).get(2).getHost_code());
    }

    @Test
    public void addByTyping() {
        open();
        typeIn("车库", NEW_CODE);
        waitForResync(3);
        assertEquals("车库", name(2));
    }

    @Test
    public void typedNameAndCodeAreChecked() {
        open();
        // Both an empty name and a six-character name fail the name check; resetting between them
        // means the second check sees a fresh toast.
        typeIn("", NEW_CODE);
        TestSupport.toast("网关名不规范");
        ShadowToast.reset();
        typeIn("六个字的名字", NEW_CODE);
        TestSupport.toast("网关名不规范");
        typeIn("车库", NEW_CODE.substring(1));
        TestSupport.toast("网关编号错误");
        // a gateway that is bound already
        typeIn("车库", Home.HOST2);
        TestSupport.toast("网关已被绑定");
        // No rejected entry was added: still two gateways plus the add row.
        assertEquals(3, list.getAdapter().getCount());
    }

    /** Long-press on a row, and the item menu answers result. */
    private void itemMenu(int position, String result) {
        // The long press starts SetHostActivity with the row's bindId, and the same bindId is
        // returned so the list knows which gateway the answer is for; "1" renames and "2" deletes,
        // as the tests below use them.
        row(position).performLongClick();
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetHostActivity.class.getName(), menu.getComponent().getClassName());
        String bindId = menu.getStringExtra("bindId");
        shadowOf(activity).receiveResult(menu, Activity.RESULT_OK,
                new Intent().putExtra("result", result).putExtra("bindId", bindId));
    }

    @Test
    public void rename() {
        open();
        itemMenu(0, "1");
        // The rename dialog starts filled with the current name.
        assertEquals("网关1", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input)).getText().toString());
        confirm(new int[]{R.id.input}, "大门网关");
        TestSupport.waitFor("the new name", () -> "大门网关".equals(name(0)));
        // A rename keeps two gateways but still triggers a resync with a new data version.
        waitForResync(2);
        assertEquals("大门网关", DataSupport.findAll(Host.class).get(0).getHost_name());
    }

    @Test
    public void renameChecksTheName() {
        open();
        itemMenu(0, "1");
        confirm(new int[]{R.id.input}, "六个字的名字");
        TestSupport.toast("网关名不规范");
    }

    @Test
    public void delete() {
        open();
        // Row 1 is HOST2, so one gateway remains.
        itemMenu(1, "2");
        waitForResync(1);
        assertEquals("网关1", name(0));
        // The deleted gateway's devices leave the local store too; every device left belongs to
        // HOST1.
        for (Device device : DataSupport.findAll(Device.class)) {
            assertEquals(Home.HOST1, device.getHost_code());
        }
    }

    @Test
    public void timeSync() {
        open();
        row(0).findViewById(R.id.timeService).performClick();
        TestSupport.toast("授时成功");
    }

    @Test
    public void timeSyncOfAnUnknownGateway() {
        // The only stored gateway has a code the cloud does not know, so its time sync fails.
        DataSupport.deleteAll(Host.class);
        new Host(Home.FAMILY_ID, NEW_CODE, "旧网关", "1").save();
        open();
        row(0).findViewById(R.id.timeService).performClick();
        TestSupport.toast("授时失败");
    }

    @Test
    public void timeSyncOfTheTappedGateway() {
        DataSupport.deleteAll(Host.class);
        new Host(Home.FAMILY_ID, NEW_CODE, "旧网关", "1").save();
        new Host(Home.FAMILY_ID, Home.HOST2, "网关2", "1").save();
        open();
        // Row 0 holds the unknown code and row 1 holds HOST2, so success here shows the tapped
        // row's gateway is synced, not the first stored one.
        row(1).findViewById(R.id.timeService).performClick();
        TestSupport.toast("授时成功");
        // no gateway stored: the sync fails and the spinner closes
        DataSupport.deleteAll(Host.class);
        ShadowToast.reset();
        row(0).findViewById(R.id.timeService).performClick();
        // The loading dialog is taken right after the tap, so the wait checks that this very
        // dialog closes after the failure.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.toast("授时失败");
        TestSupport.waitFor("the spinner closed", () -> !loading.isShowing());
    }

    @Test
    public void aScanWithoutACodeIsWrong() {
        open();
        row(2).findViewById(R.id.ll_scan).performClick();
        // The result intent carries no "result" extra.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        TestSupport.toast("错误的二维码");
    }

    @Test
    public void expiredTokenIsRefreshed() {
        // Tokens expire before the screen opens, yet the list still loads.
        TestSupport.cloud.state.expireTokens();
        open();
        assertEquals("网关1", name(0));
    }
}
