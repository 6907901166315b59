package org.fennorel.cm.v.k;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Flattens sections into one position list: each section contributes a header, then
 * getChildCount(section) children, then an optional footer. Example: sections with 2 and 0
 * children, with a footer only on the first, give 0 header s0, 1-2 children, 3 footer s0, 4 header
 * s1, for an itemCount of 5.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * onCreateViewHolder routes -1 and -2 to header and footer creation, so an overridden
     * getChildViewType must not return either value.
     */
    private static final int VIEW_TYPE_HEADER = -1;
    private static final int VIEW_TYPE_FOOTER = -2;
    private static final int VIEW_TYPE_ITEM = -3;
    /**
     * each position in the adapter is a section
     */
    public int[] sectionIndices = null;
    /**
     * each position in the adapter is an item inside a section
     */
    public int[] itemIndices = null;
    /**
     * in sections with headers, first position of every section is a header
     */
    public boolean[] isHeaderFlags = null;
    /**
     * in sections with footers, last position of every section is a footer
     */
    public boolean[] isFooterFlags = null;
    /**
     * indicates how many items are in the list in total
     * equals to the sum of every items inside each section, plus sections with headers and/or footers
     */
    public int itemCount = 0;

    public SectionedRecyclerViewAdapter() {
        // Only onChanged is overridden. notifyDataSetChanged rebuilds the position maps, but range
        // notifications leave them as they were.
        registerAdapterDataObserver(new SectionDataObserver());
    }

    /**
     * Returns the number of sections in the adapter.
     *
     * @return section count in the adapter
     */
    public abstract int getSectionCount();

    /**
     * Returns the number of items for each section.
     *
     * @param section index of the section that will be asked for its item count
     * @return number of items the given section contains
     */
    public abstract int getChildCount(int section);

    /**
     * @param section index of the section that will be asked if it has a footer.
     * @return true if the section has a footer, false otherwise.
     */
    public abstract boolean hasFooter(int section);

    /**
     * @param viewType integer indicating the type of the view to be created
     * @return ViewHolder for the footer at the given section
     */
    public abstract F onCreateFooterViewHolder(ViewGroup viewGroup, int viewType);

    /**
     * This method is called whenever the generic onBindViewHolder is called with an index for a footer.
     *
     * @param foolerHolder F generic instance, as returned by OnCreateFooterViewHolder, at the specified position.
     * @param section      index of section which holds the F generic
     * @see Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    public abstract void onBindFooterViewHolder(F foolerHolder, int section);

    /**
     * for a given viewType integer, create an appropriate H instance.
     *
     * @param viewType integer indicating the type of the view to be created
     * @return HeaderViewHolder for the H at the given section
     */
    public abstract H onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType);

    /**
     * This method is called whenever the generic onBindViewHolder is called with an index for a header.
     *
     * @param headerHolder H generic instance, as returned by onCreateHeaderViewHolder, at the specified position.
     * @param section      index of section which holds the H generic
     * @see Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    public abstract void onBindHeaderViewHolder(H headerHolder, int section);

    /**
     * for any other given viewType integer, create an appropriate VH instance.
     *
     * @param viewType integer indicating the type of the view to be created
     * @return ChildViewHolder for the VH at the given section
     */
    public abstract VH onCreateChildViewHolder(ViewGroup viewGroup, int viewType);

    /**
     * This method is called whenever the generic onBindViewHolder is called with an index for a VH.
     *
     * @param itemViewHolder VH generic instance, as returned by onCreateChildViewHolder, at the specified position.
     * @param section        index of section which holds the VH generic
     * @param relativePos    index of item at the given section in which the VH generic is
     *                       (i.e., the 3rd item of the 2nd section would be at relativePos 2)
     * @see Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    public abstract void onBindChildViewHolder(VH itemViewHolder, int section, int relativePos);

    /**
     * Returns the number of items in the adapter
     *
     * @return number of items in the adapter
     */
    @Override
    public int getItemCount() {
        // This stays 0 until refreshLayout runs, either on attach or on notifyDataSetChanged.
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Builds the maps on demand if a view type is asked for before attach.
        if (sectionIndices == null) {
            refreshLayout();
        }
        // position must be below the itemCount from the last refresh. Provider count changes are
        // only picked up through notifyDataSetChanged.
        int section = sectionIndices[position];
        int relativePos = itemIndices[position];
        if (isHeader(position)) {
            return this.getHeaderViewType(section);
        } else if (isFooter(position)) {
            return this.getFooterViewType(section);
        } else {
            return this.getChildViewType(section, relativePos);
        }
    }

    public int getHeaderViewType(int section) {
        return VIEW_TYPE_HEADER;
    }

    public int getFooterViewType(int section) {
        return VIEW_TYPE_FOOTER;
    }

    public int getChildViewType(int section, int relativePos) {
        return VIEW_TYPE_ITEM;
    }

    /**
     * @param position Position of item in the adapter
     * @return true if the item at the given position is a header, false otherwise
     */
    public boolean isHeader(int position) {
        if (isHeaderFlags == null) {
            refreshLayout();
        }
        return isHeaderFlags[position];
    }

    /**
     * @param position Position of item in the adapter
     * @return true if the item at the given position is a footer, false otherwise
     */
    public boolean isFooter(int position) {
        if (isFooterFlags == null) {
            refreshLayout();
        }
        return isFooterFlags[position];
    }

    /**
     * Checks whether the given view type is a header
     *
     * @param viewType integer indicating the type of the view to be created
     * @return true if the given view type corresponds to a header, false otherwise
     */
    public boolean isHeaderViewType(int viewType) {
        return viewType == VIEW_TYPE_HEADER;
    }

    /**
     * Checks whether the given view type is a footer
     *
     * @param viewType integer indicating the type of the view to be created
     * @return true if the given view type corresponds to a footer, false otherwise
     */
    public boolean isFooterViewType(int viewType) {
        return viewType == VIEW_TYPE_FOOTER;
    }

    /**
     * Creates a new ViewHolder of the given type
     *
     * @param viewGroup ViewGroup to create the ViewHolder for
     * @param viewType  integer indicating the type of the view to be created
     * @return ViewHolder for the given type
     * @see Adapter#onCreateViewHolder(ViewGroup, int)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (isHeaderViewType(viewType)) {
            return this.onCreateHeaderViewHolder(viewGroup, viewType);
        } else if (isFooterViewType(viewType)) {
            return this.onCreateFooterViewHolder(viewGroup, viewType);
        } else {
            return this.onCreateChildViewHolder(viewGroup, viewType);
        }
    }

    /**
     * @param viewHolder  ViewHolder to be bound
     * @param position    Position in the adapter
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // There is no null check here, so the arrays must already exist, as they do once
        // getItemViewType or attach has run.
        int section = sectionIndices[position];
        int relativePos = itemIndices[position];
        if (isHeader(position)) {
            // These casts are unchecked. Each holder must be the type its onCreate method returned
            // for this position's view type.
            onBindHeaderViewHolder((H) viewHolder, section);
        } else if (isFooter(position)) {
            onBindFooterViewHolder((F) viewHolder, section);
        } else {
            onBindChildViewHolder((VH) viewHolder, section, relativePos);
        }
    }

    public final void allocateArrays(int itemCount){
        sectionIndices = new int[itemCount];
        itemIndices = new int[itemCount];
        isHeaderFlags = new boolean[itemCount];
        isFooterFlags = new boolean[itemCount];
    }

    /**
     * Must run on arrays sized by computeItemCount. Both walk getSectionCount, getChildCount and
     * hasFooter and need the same answers, or positions run past the arrays or leave default
     * entries.
     */
    public final void mapPositions(){
        int sectionCount = getSectionCount();
        int position = 0;
        for(int section = 0; section < sectionCount; section++){
            setItemInfo(position, true, false, section, 0);
            position++;
            for(int relativePosition = 0; relativePosition < getChildCount(section); relativePosition++){
                setItemInfo(position, false, false, section, relativePosition);
                position++;
            }
            if (hasFooter(section)) {
                // A footer's relative position is always 0.
                setItemInfo(position, false, true, section, 0);
                position++;
            }
        }
    }

    public final void setItemInfo(int position, boolean isHeader, boolean isFooter, int section, int relativePos){
        isHeaderFlags[position] = isHeader;
        isFooterFlags[position] = isFooter;
        sectionIndices[position] = section;
        itemIndices[position] = relativePos;
    }

    public final int computeItemCount() {
        int count = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            count += 1; // header
            count += getChildCount(section); // items
            if (hasFooter(section)) {
                count += 1;
            }
        }
        return count;
    }

    public static void refresh(SectionedRecyclerViewAdapter sectionedAdapter){
        sectionedAdapter.refreshLayout();
    }

    /**
     * Order matters: count, allocate, then fill. Arrays are new every time, so an empty provider
     * yields zero-length arrays and itemCount 0.
     */
    public final void refreshLayout() {
        itemCount = computeItemCount();
        allocateArrays(itemCount);
        mapPositions();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Building on attach lets the first layout pass see the counts without waiting for
        // notifyDataSetChanged.
        refreshLayout();
    }

    public class SectionDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            SectionedRecyclerViewAdapter.refresh(SectionedRecyclerViewAdapter.this);
        }

    }

}
