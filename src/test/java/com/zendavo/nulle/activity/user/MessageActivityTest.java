/*
 * Checks the message screen's nested lists. An outer RecyclerView has one row per date, newest
 * first, and each row holds an inner RecyclerView of that date's messages. Each test builds the
 * activity, waits for two dates, and lays views out by hand so view holders exist; it then reads
 * texts or rebinds a row.
 */
package com.zendavo.nulle.activity.user;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zendavo.nulle.R;
import com.zendavo.nulle.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message list against the stand-in cloud's demo messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void setUp() {
        TestSupport.servers();
        TestSupport.signIn();
    }

    private static void layout(View view) {
        // RecyclerView creates no view holders until measured and laid out, so
        // findViewHolderForAdapterPosition has nothing to find before this fixed-size pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesByDateNewestFirst() {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView dates = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor("the messages", () -> dates.getAdapter().getItemCount() == 2);
        layout(dates);
        assertEquals("2026-12-02", text(dates, 0, R.id.tv_date));
        // The inner list comes from the bound outer row and needs its own layout pass before its
        // holders can be read.
        RecyclerView day = dates.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mrecycler);
        layout(day);
        assertEquals(2, day.getAdapter().getItemCount());
        // The title is the message time joined directly to the message text.
        assertEquals("22:10门锁电量低", text(day, 0, R.id.tv_title));
        assertEquals("2026-12-01", text(dates, 1, R.id.tv_date));
    }

    @Test
    public void aReboundDateKeepsOneGap() {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView dates = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor("the messages", () -> dates.getAdapter().getItemCount() == 2);
        layout(dates);
        RecyclerView.ViewHolder row = dates.findViewHolderForAdapterPosition(0);
        // Binding the same holder a second time must leave exactly one item decoration, so the gap
        // between messages does not grow on each rebind.
        activity.adapter.bindViewHolder((MessageActivity.MyAdapter.MyViewHolder) row, 0);
        assertEquals(1, ((RecyclerView) row.itemView.findViewById(R.id.mrecycler)).getItemDecorationCount());
    }
}
