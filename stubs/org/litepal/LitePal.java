/*
 * Stand-in replacement for LitePal (org.litepal), which no registry serves: only the members the
 * app calls, on Android's SQLite, tables made from assets/litepal.xml. Not the library's code.
 */
package org.litepal;

import android.content.Context;

import org.litepal.tablemanager.Connector;

/** Set up once from the Application; the database opens on the first call that needs it. */
public class LitePal {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        Connector.reset();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        return context;
    }

    private LitePal() {
    }
}
