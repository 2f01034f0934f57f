/*
 * Live view of one channel through the LCOpenSDK play window. onCreateView builds the window and
 * its listener; onActivityCreated looks the channel up in Business's last channel list and starts
 * RTSP playback with the shared token. The isPlaying flag decides whether the back key is taken.
 * It is set when playback begins and cleared on an error, on stop and when the view goes. On an
 * error the stream is stopped and the result code shown.
 */
package com.zendavo.nulle.activity.device.lccamera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lechange.opensdk.media.LCOpenSDK_EventListener;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;
import com.zendavo.nulle.R;
import com.zendavo.nulle.activity.device.lccamera.business.Business;
import com.zendavo.nulle.activity.device.lccamera.business.entity.ChannelInfo;

/**
 * Live view of the Lechange channel whose uuid comes in the "RESID" argument. The back key stops
 * it and closes the view while it plays.
 */
public class MediaPlayOnlineFragment1 extends MediaPlayFragment1 {
    private LCOpenSDK_PlayWindow mPlayWin;
    private ProgressBar mLoading;
    private TextView mState;
    /**
     * true only between onPlayBegan and the next stop or onDestroyView.
     */
    private boolean isPlaying;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_play_online, container, false);
        FrameLayout window = view.findViewById(R.id.live_window);
        mLoading = view.findViewById(R.id.live_loading);
        mState = view.findViewById(R.id.live_state);
        mPlayWin = new LCOpenSDK_PlayWindow();
        mPlayWin.initPlayWindow(getActivity(), window);
        mPlayWin.setWindowListener(new LCOpenSDK_EventListener() {
            @Override
            public void onPlayBegan(int index) {
                isPlaying = true;
                mLoading.setVisibility(View.GONE);
                mState.setVisibility(View.GONE);
            }

            @Override
            public void onPlayerResult(int index, String code, int resultSource) {
                stop();
                // The result can arrive after the fragment is detached, when getString would
                // throw, so only the stop runs then.
                if (!isAdded()) {
                    return;
                }
                showState(getString(R.string.lc_play_failed) + " " + code);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getChannel gives null when the channel list has not been fetched or no longer holds this
        // uuid.
        ChannelInfo channel = Business.getInstance().getChannel(getArguments().getString("RESID"));
        if (channel == null) {
            showState(getString(R.string.lc_no_channel));
            return;
        }
        mLoading.setVisibility(View.VISIBLE);
        mState.setVisibility(View.GONE);
        // The loading bar shows until onPlayBegan hides it or onPlayerResult replaces it with the
        // state text.
        mPlayWin.playRtspReal(Business.getInstance().getToken(), channel.getDeviceCode(), channel.getIndex(), 0);
    }

    private void showState(String text) {
        mLoading.setVisibility(View.GONE);
        mState.setText(text);
        mState.setVisibility(View.VISIBLE);
    }

    private void stop() {
        isPlaying = false;
        mPlayWin.stopRtspReal();
    }

    @Override
    public boolean onBackPressed() {
        if (!isPlaying) {
            return false;
        }
        stop();
        ((View) getView().getParent()).setVisibility(View.GONE);
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPlaying = false;
        // The play window is released together with the view it was built on; the next
        // onCreateView builds a new one.
        mPlayWin.uninitPlayWindow();
    }
}
