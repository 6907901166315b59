/*
 * Keeps its own copy of the sources, re-sorted whenever the whole list is set or the sort type
 * changes. Every change goes back through the owning BookSourceFragment: a toggle updates that
 * source, a drag saves the two swapped sources, and a delete removes the source and refreshes the
 * search hint. getItemTouchListener exposes moveItem as an ItemTouchCallback listener.
 */
package org.cm.ms.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.mutisource.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.cm.ms.view.BookSourceFragment;
import org.cm.ms.view.base.ItemTouchCallback;

import unnamed.BookSource2;

/**
 * The source rows: a check box (the source's enable flag) with its name, its site and groups, and
 * a delete button. Sort type 0 keeps the manual order (serial numbers, changed by dragging), 1
 * sorts by name.
 */
public class BookSourceAdapter extends RecyclerView.Adapter<BookSourceAdapter.Holder> {
    private final BookSourceFragment fragment;
    /**
     * A private copy, since setDataList copies the list it is given. getDataList, however, hands
     * out this live list itself.
     */
    private final List<BookSource2> dataList = new ArrayList<>();
    /**
     * 0 means serial-number order, and any other value sorts by name. It starts at 0.
     */
    private int sortType;

    private final ItemTouchCallback.OnItemTouchCallbackListener itemTouchListener = this::moveItem;

    public BookSourceAdapter(BookSourceFragment fragment) {
        this.fragment = fragment;
    }

    /** A drag swaps the two rows' places in the manual order and saves them. */
    private boolean moveItem(int from, int to) {
        // Example: dragging row 2 (serial 5) onto row 3 (serial 9) gives the first source serial 9
        // and the second serial 5. The rows are then swapped, so the list stays in serial order
        // for sort type 0.
        BookSource2 a = dataList.get(from), b = dataList.get(to);
        int serial = a.getSerialNumber();
        a.setSerialNumber(b.getSerialNumber());
        b.setSerialNumber(serial);
        Collections.swap(dataList, from, to);
        notifyItemMoved(from, to);
        fragment.saveSources(Arrays.asList(a, b));
        return true;
    }

    public void setDataList(List<BookSource2> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        sort();
        fragment.setSearchHint(dataList.size());
        fragment.refreshAllSelected();
    }

    public List<BookSource2> getDataList() {
        return dataList;
    }

    /**
     * Selected means enabled: the result holds the sources whose enable flag is set, in list
     * order, in a new list on each call.
     */
    public List<BookSource2> getSelectedSources() {
        List<BookSource2> selected = new ArrayList<>();
        for (BookSource2 source : dataList) {
            if (source.getEnable()) {
                selected.add(source);
            }
        }
        return selected;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
        sort();
    }

    private void sort() {
        // A Collator for Locale.CHINA orders names by that locale's collation rules rather than by
        // raw char codes.
        Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(dataList, sortType == 0 ? Comparator.comparingInt(BookSource2::getSerialNumber)
                : (x, y) -> collator.compare(x.getBookSourceName(), y.getBookSourceName()));
        notifyDataSetChanged();
    }

    public ItemTouchCallback.OnItemTouchCallbackListener getItemTouchListener() {
        return itemTouchListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_source, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BookSource2 source = dataList.get(position);
        // Cleared before setChecked, so binding a recycled row does not fire the previous source's
        // listener and write that source's flag.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(source.getBookSourceName());
        holder.checkBox.setChecked(source.getEnable());
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> {
            source.setEnable(checked);
            fragment.updateSource(source);
            fragment.refreshAllSelected();
        });
        // With no groups only the url shows. Otherwise the url is followed by two spaces and the
        // group text in brackets.
        holder.info.setText(source.getGroups().isEmpty() ? source.getBookSourceUrl()
                : source.getBookSourceUrl() + "  [" + source.getBookSourceGroup() + "]");
        holder.delete.setOnClickListener(v -> {
            // The live position is read at click time, since earlier removals shift the rows. A
            // negative value means the row no longer has a place, and the click is ignored.
            int at = holder.getAdapterPosition();
            if (at < 0) {
                return;
            }
            dataList.remove(at);
            notifyItemRemoved(at);
            fragment.removeSource(source);
            fragment.setSearchHint(dataList.size());
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView info;
        final View delete;

        Holder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cb_book_source);
            info = view.findViewById(R.id.tv_source_info);
            delete = view.findViewById(R.id.iv_del_source);
        }
    }
}
