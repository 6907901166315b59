// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter (CymChad, not served by any
// registry): rows of one layout bound by convert, item clicks and long clicks, an empty view, and load more (asked
// for when the last row shows, until loadMoreComplete; off after setEnableLoadMore(false)).
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int EMPTY_VIEW = 0x111;

    protected Context mContext;
    protected final int mLayoutResId;
    protected List<T> mData = new ArrayList<>();
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private boolean loadMoreEnable;
    private boolean loading;
    private View emptyView;

    public BaseQuickAdapter(int layoutResId) { mLayoutResId = layoutResId; }

    protected abstract void convert(K helper, T item);

    public T getItem(int position) { return position >= 0 && position < mData.size() ? mData.get(position) : null; }

    public List<T> getData() { return mData; }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        loading = false;
        if (loadMoreListener != null) loadMoreEnable = true;
        notifyDataSetChanged();
    }

    public void replaceData(Collection<? extends T> data) {
        mData = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) { clickListener = listener; }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) { longClickListener = listener; }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView view) {
        loadMoreListener = listener;
        recyclerView = view;
        loadMoreEnable = true;
        loading = false;
    }

    public void setEnableLoadMore(boolean enable) { loadMoreEnable = enable; }

    public boolean isLoadMoreEnable() { return loadMoreEnable; }

    public void loadMoreComplete() { loading = false; }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() { return mData.isEmpty() && emptyView != null ? 1 : mData.size(); }

    @Override
    public int getItemViewType(int position) { return mData.isEmpty() ? EMPTY_VIEW : 0; }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == EMPTY_VIEW) {
            if (emptyView.getParent() != null) ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            emptyView.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
            return (K) new BaseViewHolder(emptyView);
        }
        K holder = (K) new BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false));
        holder.itemView.setOnClickListener(v -> {
            int p = holder.getBindingAdapterPosition();
            if (clickListener != null && p != RecyclerView.NO_POSITION) clickListener.onItemClick(this, v, p);
        });
        holder.itemView.setOnLongClickListener(v -> {
            int p = holder.getBindingAdapterPosition();
            return longClickListener != null && p != RecyclerView.NO_POSITION && longClickListener.onItemLongClick(this, v, p);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        if (mData.isEmpty()) return;
        convert(holder, mData.get(position));
        // Load more is posted once the last data row binds, and getItemCount adds no loading row.
        // The library instead shows its load-more view as an extra row after the data.
        if (position == mData.size() - 1 && loadMoreEnable && !loading && loadMoreListener != null) {
            loading = true;
            View host = recyclerView != null ? recyclerView : holder.itemView;
            host.post(loadMoreListener::onLoadMoreRequested);
        }
    }
}
