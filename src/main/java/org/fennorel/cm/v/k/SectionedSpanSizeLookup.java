/*
 * Makes section headers and footers fill a whole grid row, while each child takes one span.
 */
package org.fennorel.cm.v.k;

import androidx.recyclerview.widget.GridLayoutManager;

public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public SectionedRecyclerViewAdapter<?, ?, ?> sectionAdapter;
    public GridLayoutManager gridManager;

    public SectionedSpanSizeLookup(SectionedRecyclerViewAdapter<?, ?, ?> sectionAdapter, GridLayoutManager gridManager) {
        this.sectionAdapter = sectionAdapter;
        this.gridManager = gridManager;
    }

    @Override
    public int getSpanSize(int position) {
        // Example: with 3 spans, a header returns 3 and sits alone on its row, while children
        // return 1, giving three per row.
        return this.sectionAdapter.isHeader(position) || this.sectionAdapter.isFooter(position) ? gridManager
                .getSpanCount() : 1;
    }
}
