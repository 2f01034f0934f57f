/*
 * Walks the app from its launcher screen through sign-in to the user screen's two sub-screens,
 * printing each screen's visible views. Robolectric records started intents instead of launching
 * them. So each step clicks a view, waits until the current activity has recorded a start, takes
 * that intent and builds the activity itself.
 */
package com.zendavo.nulle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): the stand-ins on 127.0.0.1, then the launcher of the manifest under
 * Robolectric, signing in and printing what each screen it opens shows.
 * Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The servers must be running before the login screen sends its request.
        TestSupport.servers();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity login = open(launch, null, 0);
        type(login, "et_phone", "13800000000");
        type(login, "et_password", "123456");
        login.findViewById(id(login, "btn_login")).performClick();
        // Waiting runs the main looper, which lets the login answer be handled and the next screen
        // be started.
        TestSupport.waitFor("the screen after sign-in", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The main screen counts as ready once its grid has at least two items.
        Activity main = open(shadowOf(login).getNextStartedActivity(), "recyclerView", 1);
        Activity user = follow(main, "main_mine", null, 0);
        follow(user, "rl_host", "listview", 1);
        // Both taps start from the user screen. getNextStartedActivity() removes the intent it
        // returns, so the second wait sees only the new start.
        follow(user, "rl_message", "recyclerView", 0);
    }

    /** Taps the view and opens the screen it starts. */
    private static Activity follow(Activity from, String view, String list, int rows) throws Exception {
        from.findViewById(id(from, view)).performClick();
        TestSupport.waitFor("the screen " + view + " opens", () -> shadowOf(from).peekNextStartedActivity() != null);
        return open(shadowOf(from).getNextStartedActivity(), list, rows);
    }

    /** Opens the screen and prints it once its list of that id name (null: none) shows more than rows rows. */
    private static Activity open(Intent intent, String list, int rows) throws Exception {
        // Resolves the activity class by name from the intent's component; setup() then takes it
        // through create, start and resume.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        if (list != null) {
            View view = activity.findViewById(id(activity, list));
            TestSupport.waitFor("the screen's " + list, () -> rows(view) > rows);
        }
        System.out.println("== " + cls.getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        return activity;
    }

    private static int rows(View list) {
        if (list instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) list).getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }
        // Anything that is not a RecyclerView is cast to AdapterView, so a list id of another kind
        // fails here.
        Adapter adapter = ((AdapterView<?>) list).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The visible views that carry text or an id, indented by depth. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with no id print without a name, and safeName() gives an empty name for ids that
        // are not resource entries.
        String name = view.getId() > 0 ? safeName(view) : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + " \"" + shown + "\"");
        } else if (!name.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Only children of a named view are indented, so unnamed wrappers add no depth: a
                // TextView in an unnamed LinearLayout prints at the layout's own indent.
                print(group.getChildAt(i), name.isEmpty() ? indent : indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static int id(Activity activity, String name) {
        // Returns 0 for an unknown name; findViewById(0) then gives null, and the caller's next
        // call on it fails.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void type(Activity activity, String name, String text) {
        ((EditText) activity.findViewById(id(activity, name))).setText(text);
    }
}
