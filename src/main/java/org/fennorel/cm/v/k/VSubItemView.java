/*
 * Hosts a two-pane browser: a vertical tab strip of section titles on the left and a sectioned
 * 3-span grid on the right, both filled from a SubItemProvider. Callers set the provider with
 * setApi and then call start. start binds the views (inflating the layout on demand), wires up the
 * grid and the refresh gesture, shows a loading dialog, and asks the provider to load, passing
 * this view as the callback. When the provider calls run, the tabs are rebuilt, the empty state is
 * updated, the adapter is notified and the dialog is dismissed. Selecting a tab scrolls the grid
 * to that section's header.
 */
package org.fennorel.cm.v.k;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.view.verticaltablayout.VerticalTabLayout;
import com.view.verticaltablayout.widget.ITabView;
import com.view.verticaltablayout.widget.QTabView;
import com.view.verticaltablayout.widget.TabView;

import java.util.List;

import org.fennorel.cm.R;

public class VSubItemView extends FrameLayout implements Runnable {
    public ProgressDialog loadingDialog = null;
    public RecyclerView.LayoutManager layoutManager = null;
    public View contentView = null;
    public RecyclerView rightList = null;
    public TextView emptyText = null;
    public SwipeRefreshLayout refreshLayout = null;
    public LinearLayout contentLayout = null;
    public RelativeLayout emptyView = null;
    public VerticalTabLayout tabLayout = null;
    public View divider = null;

    public RightSubAdapter rightAdapter = null;
    public SubItemProvider api;
    /**
     * Set once the layout has been inflated into this view, so inflation happens only once whether
     * the system or findContentView triggers it.
     */
    public Boolean attached = false;

    /**
     * Assigned only in onAttachedToWindow. The toasts, tabs and dialog all use it, so that method
     * must run first.
     */
    public Context context = null;
    /**
     * Number of section tabs from the last fillTabs call. Tabs at or above this index come from
     * the provider's extra titles.
     */
    public int tabCount = 0;
    public Boolean loaded = false;
    /**
     * Guards initAdapter, which both setupRecycler and fillTabs call, so the tab listener and
     * adapter are installed only once.
     */
    public boolean listenerAttached = false;

    public VSubItemView(Context context) {
        super(context);
    }

    public final void addTab(String tab) {
        ITabView.TabTitle.Builder itemBuilder = new ITabView.TabTitle.Builder();
        itemBuilder.setContent(tab);
        itemBuilder.setTextSize(14);
        tabLayout.addTab(new QTabView(context).setTitle(itemBuilder.build()));
    }

    public void setupRecycler() {
        if (rightList == null) {
            Toast.makeText(context, "讀檔案失敗，請重試", Toast.LENGTH_LONG).show();
            return;
        }
        // Gives each item 10 px on every side through the grid branch. With no divider or paint
        // set, nothing is painted.
        rightList.addItemDecoration(new GridSpacingItemDecoration(10));
        // Pull-to-refresh hides the spinner at once and reloads only when no sections are loaded;
        // otherwise the gesture does nothing more.
        refreshLayout.setOnRefreshListener(() -> {
            refreshLayout.setRefreshing(false);
            if (api.getCount() > 0) return;
            requestData();
        });
        initAdapter();
    }

    public View findContentView(int resid) {
        // Inflates the layout on demand if the view has not been attached yet. The attached flag
        // then stops a second inflation when the system attaches it.
        if (contentView == null) this.onAttachedToWindow();
        return this.contentView.findViewById(resid);
    }


    public void bindViews() {
        contentLayout = (LinearLayout) findContentView(R.id.ll_content);
        refreshLayout = (SwipeRefreshLayout) findContentView(R.id.refresh_layout);
        emptyText = (TextView) findContentView(R.id.tv_empty);
        emptyView = (RelativeLayout) findContentView(R.id.rl_empty_view);
        tabLayout = (VerticalTabLayout) findContentView(R.id.rv_find_left);
        rightList = (RecyclerView) findContentView(R.id.rv_find_right);
        divider = findContentView(R.id.vw_divider);
    }

    public final void initAdapter() {
        if (rightList == null) return;
        if (listenerAttached) return;
        listenerAttached = true;

        tabLayout.addOnTabSelectedListener(new VerticalTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabView tab, int position) {
                scrollToTab(position);
            }

            @Override
            public void onTabReselected(TabView tab, int position) {
                scrollToTab(position);
            }
        });

        rightAdapter = new RightSubAdapter(this);
        // 3 spans. SectionedSpanSizeLookup makes headers span all three, so children sit three per
        // row.
        GridLayoutManager gridLayoutManager = new ScrollLinearLayoutManger(context, 3);
        layoutManager = gridLayoutManager;

        gridLayoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(rightAdapter, gridLayoutManager));
        rightList.setLayoutManager(gridLayoutManager);
        rightList.setItemViewCacheSize(10);

        // With no item animator, notifyDataSetChanged redraws without change animations.
        rightList.setItemAnimator(null);
        rightList.setHasFixedSize(true);
        rightList.setAdapter(rightAdapter);
    }

    /**
     * Built lazily on first use and reused for every load.
     */
    public ProgressDialog getLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        return loadingDialog;
    }

    public void start() {
        // loaded stays true after the first call, so later calls return at once.
        if (loaded) return;
        loaded = true;
        bindViews();
        setupRecycler();
        requestData();
    }

    public final void requestData() {
        // The dialog stays up until the provider invokes run through the callback.
        getLoading().show();
        api.loadData(this);
    }

    public final void scrollToTab(int position) {
        // Maps a tab index to the adapter position of its section header, then jumps there with
        // zero offset so the header lands at the top edge without animation.
        int offset = 0, index = position;
        // Tabs past the section count come from the extra titles. The scroll is skipped for such a
        // tab when the provider reports a header at that index.
        if (index >= tabCount && api.isHeaderAt(position)) return;
        // Adds up the child counts of earlier sections; their headers are already counted by
        // position itself. Example: children 4 and 2, tab 2 gives offset 6 and adapter position 8
        // = (1+4)+(1+2).
        for (int i = 0; i < index; i++) {
            offset += api.getChildCount(i);
        }
        ((ScrollLinearLayoutManger) layoutManager).scrollToPositionWithOffset(position + offset, 0);

    }

    public void refreshContent() {
        // With no sections, only a toast is shown. Tabs, empty state and adapter are left as they
        // were, though run still dismisses the dialog.
        if (1 > api.getCount()) {
            Toast.makeText(context, "讀檔案失敗，請重試", Toast.LENGTH_LONG).show();
            return;
        }
        fillTabs();

        // 判断是否显示空视图
        updateEmptyState();
        // Reaches the base adapter's SectionDataObserver, which rebuilds the position arrays from
        // the new counts before the grid rebinds.
        rightAdapter.notifyDataSetChanged();
    }

    public void fillTabs() {
        if (emptyView == null) return;
        initAdapter();

        // Records the section count for scrollToTab. Old tabs are removed only when there is at
        // least one section.
        int length = tabCount = api.getCount();
        int i = 0;
        if (length > 0) {
            tabLayout.removeAllTabs();
            for (; i < length; i++) {
                addTab(api.getSectionTitle(i));
            }
        }

        // i equals the section count here (0 when there are none), and the extra tabs are appended
        // after the section tabs.
        List<String> extraTitles = api.getExtraTitles(i);
        if (extraTitles != null && extraTitles.size() > 0) {
            for (String title : extraTitles) {
                addTab(title);
            }
        }
    }

    public void updateEmptyState() {
        if (emptyView == null) return;
        if (api.getCount() == 0) {
            emptyText.setText("暫無檔案");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (attached) return;
        attached = true;
        context = this.getContext();
        // Inflated without a parent and then added as this frame's child, so it gets the default
        // FrameLayout layout params.
        contentView = LayoutInflater.from(context).inflate(R.layout.item_find3_layout, null, false);
        this.addView(contentView);
    }

    @Override
    public void run() {
        // Callback passed to loadData: refreshes the content, then dismisses the loading dialog.
        refreshContent();
        getLoading().dismiss();
    }

    public void setApi(SubItemProvider api) {
        this.api = api;
    }

    public interface SubItemProvider {
        void loadData(Runnable callback);

        int getCount();

        List<String> getExtraTitles(int length);

        String getSectionTitle(int position);

        View getSectionView(int sectionIndex, View convertView);

        int getChildCount(int index);

        boolean isHeaderAt(int position);

        String getChildTitle(int section, int position);

        void onChildClicked(int section, int position);
    }

    /**
     * A GridLayoutManager whose smooth scrolls centre the target view. scrollToTab's jumps do not
     * use it.
     */
    public class ScrollLinearLayoutManger extends GridLayoutManager {

        public ScrollLinearLayoutManger(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        public class CenterSmoothScroller extends LinearSmoothScroller {
            public CenterSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ScrollLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Returns the offset that centres the view in the box, ignoring snapPreference.
                // Example: box 0–1000 and view 100–200 give 500 − 150 = 350.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }

            @Override
            public int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 0.2 ms per pixel, so a 1000-pixel scroll takes about 200 ms.
                return 0.2f;
            }
        }

    }
}
