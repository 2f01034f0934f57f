package com.zendavo.nulle.activity.device.lccamera;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the Lechange players. It tells its activity that it is the fragment on show, so the
 * activity can offer it the back key first.
 */
public class MediaPlayFragment1 extends Fragment {

    /** Implemented by an activity that offers the back key to its player first. */
    public interface BackHandlerInterface {
        void setSelectedFragment(MediaPlayFragment1 fragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BackHandlerInterface) {
            ((BackHandlerInterface) context).setSelectedFragment(this);
        }
    }

    /** true when the player used the back key */
    public boolean onBackPressed() {
        return false;
    }
}
