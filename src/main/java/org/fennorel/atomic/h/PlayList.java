/*
 * Fragment page that shows a VPlayList for the list id held in pid. On view creation it registers
 * itself as the back-press listener of a WinActivity host and gives the view the host's support
 * ActionBar. Each time the page becomes visible it pushes pid into the view and calls initViews,
 * so setPid or setListId must run before the page is shown for the right list to load. When the
 * app config says to block, the blocked notice is shown instead, and hints arriving before the
 * view exists are retried after 300 ms.
 */
package org.fennorel.atomic.h;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.fennorel.cm.KUI;
import org.fennorel.cm.WinActivity;

import unnamed.AppConfig;

public final class PlayList extends Fragment implements WinActivity.BackPressListener {
    public Map<Integer, View> views = new LinkedHashMap<>();

    public VPlayList playView;

    /**
     * Empty until set; handed to the view on every visible hint.
     */
    public String pid = "";

    public PlayList() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // Throws NullPointerException when the fragment is not attached to a context.
        Objects.requireNonNull(context);
        playView = new VPlayList(context, false);

        FragmentActivity activity = this.getActivity();
        // With any other host, back presses never reach onBackPressed.
        if (activity instanceof WinActivity) {
            ((WinActivity) activity).setBackPressListener(this);
        }
        FragmentActivity act = this.getActivity();
        // 把宿主的ActionBar交给列表视图
        if (act instanceof AppCompatActivity) {
            AppCompatActivity appAct = (AppCompatActivity) act;
            ActionBar actionBar = appAct.getSupportActionBar();
            if (actionBar != null) {
                playView.setActionBar(actionBar);
            }
        }
        return playView;
    }

    public final void setPid(String pid) {
        this.pid = pid;
    }

    public final void setListId(String id) {
        setPid(id);
    }

    @Override
    public boolean onBackPressed() {
        // False once the view is destroyed or when the view does not consume the press, leaving
        // the host to handle it.
        return playView != null && playView.handleBackPress();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (AppConfig.INSTANCE.shouldBlock()) {
                KUI kui = KUI.INSTANCE;
                Context context = getContext();
                Objects.requireNonNull(context);
                kui.showBlocked(context);
                return;
            }
            if (playView == null) {
                new Handler().postDelayed(() -> retryVisibleHint(PlayList.this, isVisibleToUser), 300L);
            }
            VPlayList vpv = playView;
            if (vpv != null) {
                // pid is set before initViews so the list is built for the current id; every
                // visible hint repeats both calls.
                vpv.setPid(pid);
                vpv.initViews();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public static final void retryVisibleHint(PlayList fragment, boolean isVisibleToUser) {
        fragment.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 清除视图集合
     */
    public void clearViews() {
        views.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
        playView = null;
    }
}
