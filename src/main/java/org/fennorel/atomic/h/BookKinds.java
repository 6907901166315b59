/*
 * Fragment page that creates a VBookKind as its view, passes options-menu creation and item clicks
 * to it, and refreshes it each time the page is shown to the user. When the app config says to
 * block, showing the page displays the blocked notice instead and does nothing else. A visibility
 * hint that arrives before the view exists is retried every 300 ms until onCreateView has run.
 */
package org.fennorel.atomic.h;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

import org.fennorel.cm.KUI;

import unnamed.AppConfig;

/**
 * Tab page hosting a VBookKind. The view is built in onCreateView and is then used for menu calls
 * and refreshes, until onDestroyView lets it go.
 */
public final class BookKinds extends Fragment {

    /**
     * Only emptied by clearViews; nothing in this class adds entries.
     */
    public Map<Integer, View> views = new LinkedHashMap<>();

    public VBookKind kindView;

    public BookKinds() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the system calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        return kindView = new VBookKind(requireContext(), false, 2, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // On block the method returns before super.setUserVisibleHint, so the fragment's
            // stored hint is not updated.
            if (AppConfig.INSTANCE.shouldBlock()) {
                KUI.INSTANCE.showBlocked(requireContext());
                return;
            }
            if (kindView == null) {
                // Each retry re-enters this method, and while kindView is still null it posts
                // another retry, so retries go on until the view is built; Handler() uses the
                // calling thread's Looper.
                new Handler().postDelayed(() -> retryVisibleHint(BookKinds.this, isVisibleToUser), 300L);
            }
            if (kindView != null) {
                kindView.refresh();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public static final void retryVisibleHint(BookKinds fragment, boolean isVisibleToUser) {
        fragment.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 清除视图集合
     */
    public void clearViews() {
        views.clear();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (kindView != null) {
            kindView.onCreateMenu(menu, inflater);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (kindView != null) {
            kindView.onMenuItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
        // Cleared so later hints post retries instead of refreshing a view that has been torn
        // down.
        kindView = null;
    }
}
