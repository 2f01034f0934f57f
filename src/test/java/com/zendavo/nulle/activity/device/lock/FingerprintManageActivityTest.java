/*
 * Robolectric tests of FingerprintManageActivity over a linked gateway. The user indices come from
 * the gateway and the names from the cloud. open() builds the screen and waits until the demo
 * lock's three users are bound. rows() lays the list out and flattens it into one comma-joined
 * string so a whole list can be compared at once. Tests rename through the name dialog, delete
 * through the swipe menu with a password, and reopen the screen to see names read back. tearDown
 * destroys the screen and stops the gateway link that TestSupport.linked set up.
 */
package com.zendavo.nulle.activity.device.lock;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zendavo.nulle.MyApplication;
import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.stub.Home;
import com.zendavo.nulle.stub.gateway.LockHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lock's fingerprint users: indices from the stand-in gateway, names from the cloud. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintManageActivityTest {
    /**
     * Kept so that tests can destroy the screen and open it again within one test.
     */
    private ActivityController<FingerprintManageActivity> controller;
    private SwipeMenuRecyclerView list;

    @Before
    public void setUp() {
        TestSupport.linked();
        open();
    }

    @After
    public void tearDown() {
        controller.destroy();
        MyApplication.getInstance().stopGatewayLink();
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FingerprintManageActivity.class)
                .putExtra("lockAddress", "0:21:141:0:0:0:0:7").putExtra("hostCode", Home.HOST1)
                .putExtra("shortAddress", "4103");
        controller = Robolectric.buildActivity(FingerprintManageActivity.class, intent).setup();
        list = controller.get().findViewById(R.id.recyclerView);
        // the demo lock has users 1, 2 and 3
        TestSupport.waitFor("the users", () -> rows().startsWith("1,2") && list.getAdapter().getItemCount() == 3);
    }

    /** The rows as "user name" pairs, laid out now. */
    private String rows() {
        // Measuring and laying out at a fixed 480 x 1600 makes the RecyclerView bind view holders;
        // without a layout findViewHolderForAdapterPosition has none to return. For users 1, 2 and
        // 3 with a name only on 2, this yields "1,2 妈妈,3".
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (i > 0) {
                text.append(',');
            }
            text.append(((TextView) row(i).findViewById(R.id.tv_user)).getText());
            CharSequence name = ((TextView) row(i).findViewById(R.id.tv_name)).getText();
            // A row with an empty name adds only its user index, so unnamed users read "1" and not
            // "1 ".
            if (name.length() > 0) {
                text.append(' ').append(name);
            }
        }
        return text.toString();
    }

    private View row(int position) {
        // Needs a laid-out list; open() has already run rows() through waitFor, so the first three
        // positions have holders.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(text);
        dialog.findViewById(R.id.dialog_negative).performClick();
    }

    private void delete(int position, String password) {
        // swiped open at once (0 ms), as the menu answers only while open
        list.smoothOpenRightMenu(position, 0);
        // computeScroll applies the zero-length scroll at once, so the menu is open before its
        // item is clicked.
        row(position).computeScroll();
        ViewGroup menu = row(position).findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right);
        // The first child of the right menu is the item these tests use for deleting.
        menu.getChildAt(0).performClick();
        answer(password);
    }

    @Test
    public void renameOneAndSeeTheNamesAgain() {
        row(1).findViewById(R.id.tv_name).performClick();
        answer("妈妈");
        TestSupport.waitFor("the name", () -> rows().equals("1,2 妈妈,3"));
        // Reopening after destroy shows that the name now comes from the cloud, not from the old
        // screen's adapter.
        controller.destroy();
        open();
        TestSupport.waitFor("the name from the cloud", () -> rows().equals("1,2 妈妈,3"));
    }

    @Test
    public void renameNeedsAName() {
        row(0).findViewById(R.id.tv_name).performClick();
        // An empty name is refused with a toast and no request.
        answer("");
        TestSupport.toast("请输入昵称");
    }

    @Test
    public void deleteOne() {
        delete(0, LockHandler.PASSWORD);
        TestSupport.waitFor("the users left", () -> rows().equals("2,3"));
        // After waitFor sees the rows, the latest toast must be the success text.
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteWithAWrongPassword() {
        delete(0, "000000");
        TestSupport.toast("失败");
        // The wrong password leaves every user in place.
        assertEquals("1,2,3", rows());
    }

    @Test
    public void namesAnsweredWithAnHttpErrorCloseTheSpinner() {
        // The screen is destroyed before the failure is set, so only the reopened screen's name
        // query gets the HTTP 500.
        controller.destroy();
        TestSupport.cloud.state.failWith("lock/fingerprintRecords", 500);
        open();
        // Taken after open() returns, so this is the spinner the name query showed.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor("the spinner closed", () -> !loading.isShowing());
        // The indices still load from the gateway, but with no names from the cloud each row holds
        // only its index.
        assertEquals("1,2,3", rows());
    }
}
