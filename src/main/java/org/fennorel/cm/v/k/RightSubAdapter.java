/*
 * Adapts a SubItemProvider into the sectioned grid. Each section shows a header with a title and
 * an optional subtitle view supplied by the provider, followed by one text cell per child. Tapping
 * a cell reports its section and position back to the provider. Counts come straight from the
 * provider and no section has a footer, so the base class lays out a header followed by its
 * children for each section.
 */
package org.fennorel.cm.v.k;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.fennorel.cm.R;

public class RightSubAdapter extends SectionedRecyclerViewAdapter<RightSubAdapter.HeaderViewHolder, RightSubAdapter.ItemViewHolder, RecyclerView.ViewHolder> {
    public VSubItemView.SubItemProvider dataSource;
    public LayoutInflater inflater;

    public RightSubAdapter(VSubItemView vSubItemView) {
        super();
        // Reads the host's provider at construction, so setApi must be called before this adapter
        // is built. A later setApi does not reach this adapter.
        dataSource = vSubItemView.api;
        inflater = (LayoutInflater) vSubItemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {
        return new HeaderViewHolder(inflater.inflate(R.layout.item_find3_header_view, viewGroup, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int i) {
        // Not reached in practice: hasFooter always returns false, so no footer position or view
        // type is produced.
        return null;
    }

    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemViewHolder(inflater.inflate(R.layout.item_find3_childer_view, viewGroup, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder headerHolder, int section) {
        String headerTitle = dataSource.getSectionTitle(section);
        // The container is passed as the convert view. A null result hides the container.
        View section_view = dataSource.getSectionView(section, headerHolder.subtitleContainer);
        headerHolder.title.setText(headerTitle);
        if (section_view != null) {
            // Clears views added by an earlier bind; holders are recycled, so the container would
            // otherwise collect duplicates.
            headerHolder.subtitleContainer.removeAllViews();
            headerHolder.subtitleContainer.setVisibility(View.VISIBLE);
            headerHolder.subtitleContainer.setTag("subtitle");
            headerHolder.subtitleContainer.addView(section_view);
        } else {
            // INVISIBLE rather than GONE keeps the header the same height whether or not a
            // subtitle is shown.
            headerHolder.subtitleContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder foolerHolder, int section) {
    }

    @Override
    public void onBindChildViewHolder(ItemViewHolder itemViewHolder, int section, int position) {
        // Any exception from the provider is printed and swallowed. The cell then keeps whatever
        // text and listener it had from its last bind.
        try {
            // 为子条目节目标题
            String childName = dataSource.getChildTitle(section, position);
            // Lets long titles wrap within the cell instead of running on one line.
            itemViewHolder.tv_item.setHorizontallyScrolling(false);
            itemViewHolder.tv_item.setText(childName);
            // The listener captures these copies, so a click reports the section and position this
            // holder was bound with.
            final int finalSection = section;
            final int finalPosition = position;
            itemViewHolder.tv_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dataSource.onChildClicked(finalSection, finalPosition);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSectionCount() {
        return dataSource.getCount();
    }

    @Override
    public int getChildCount(int i) {
        return dataSource.getChildCount(i);
    }

    @Override
    public boolean hasFooter(int i) {
        return false;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public LinearLayout subtitleContainer;

        public HeaderViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_source_name);
            subtitleContainer = v.findViewById(R.id.tv_source_subtitle);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_item = itemView.findViewById(R.id.tv_item);
        }
    }
}
