/*
 * Checks navigation from the user centre and the result the item menu gives back. next() clicks a
 * view and returns the class name of the activity that the click started, read from Robolectric's
 * record of started intents. The item menu is started with a bindId, and on a tap it answers with
 * result "2" and the same bindId, which the gateway list treats as a delete.
 */
package com.zendavo.nulle.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.utils.SP_Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user centre (from the home screen) and the item menu (from the home grid and the gateways). */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    private String next(UserActivity screen, int row) {
        screen.findViewById(row).performClick();
        // getNextStartedActivity consumes the intent it returns, so each call in one test sees the
        // click just made.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensGatewaysAndMessages() {
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals(HostActivity.class.getName(), next(screen, R.id.rl_host));
        assertEquals(MessageActivity.class.getName(), next(screen, R.id.rl_message));
    }

    @Test
    public void signOutGoesBackToSignIn() {
        // The flag starts false, so the check after signing out shows that signing out sets it.
        SP_Utils.saveBoolean("is_login_out", false);
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("com.zendavo.nulle.activity.login.LoginActivity", next(screen, R.id.tv_sign_out));
        assertTrue(SP_Utils.getBoolean("is_login_out", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void itemMenuAnswersWithTheBindId() {
        Intent intent = new Intent().putExtra("bindId", "7");
        SetHostActivity menu = Robolectric.buildActivity(SetHostActivity.class, intent).setup().get();
        assertEquals("删除", ((TextView) menu.findViewById(R.id.tv_item)).getText().toString());
        menu.findViewById(R.id.tv_item).performClick();
        Intent result = shadowOf(menu).getResultIntent();
        assertEquals("2", result.getStringExtra("result"));
        assertEquals("7", result.getStringExtra("bindId"));
    }
}
