/*
 * Renders each Content item as a compact list row. onCreateViewHolder inflates the simple item
 * layout into a SimpleCellViewHolder, and onBindViewHolder fills that holder's date, source name,
 * title, media-type badge and featured image from the Content at the given position. The date is
 * shown as time elapsed up to ApplicationContext's getNTPTime value. The image is loaded through
 * the mediaController inherited from ContentListAdapter.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.telerik.widget.list.ListViewHolder;

import java.util.List;

public class SimpleContentListAdapter extends ContentListAdapter {
    public SimpleContentListAdapter(List items) {
        super(items);
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_search_content_simple_item, parent, false);
        // The holder is created as a SimpleCellViewHolder but typed as CellViewHolder, because
        // onBindViewHolder casts back to CellViewHolder; any holder returned here must extend it.
        CellViewHolder cellViewHolder = new SimpleCellViewHolder(view);
        return cellViewHolder;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        Content content = (Content) getItem(position);

        CellViewHolder cellViewHolder = (CellViewHolder) holder;


        // Content without a PublishDate shows a fixed placeholder text instead of an elapsed time;
        // a missing Page likewise gets a fixed placeholder source name below.
        if (content.PublishDate != null)
            cellViewHolder.contentDate.setText(Utils.timeElapsedFromDate(content.PublishDate.getTime(), ApplicationContext.getInstance().getNTPTime()));
        else
            cellViewHolder.contentDate.setText("نا معلوم");


        if (content.Page != null)
            cellViewHolder.supplierName.setText(content.Page.Name);
        else
            cellViewHolder.supplierName.setText("ناشناس");

        cellViewHolder.contentTitle.setText(content.Title);


        // bit 2 marks video content, bit 4 marks audio content
        if (((content.MainContentType & 2) == 0) && ((content.MainContentType & 4) == 0)) {
            // Neither bit is set here, for example MainContentType 1 or 8, so the whole badge
            // container is hidden and the inner icons' visibility left over from a recycled row
            // does not show.
            cellViewHolder.contentTypeLayout.setVisibility(View.GONE);
        } else {
            // Video is checked first, so a value with both bits, such as 6 (2 | 4), shows only the
            // video icon.
            if ((content.MainContentType & 2) != 0) {
                cellViewHolder.contentTypeLayout.setVisibility(View.VISIBLE);
                cellViewHolder.imgVideo.setVisibility(View.VISIBLE);
                cellViewHolder.imgAudio.setVisibility(View.GONE);
            } else if ((content.MainContentType & 4) != 0) {
                cellViewHolder.contentTypeLayout.setVisibility(View.VISIBLE);
                cellViewHolder.imgAudio.setVisibility(View.VISIBLE);
                cellViewHolder.imgVideo.setVisibility(View.GONE);
            }
        }

        // Called on every bind, so a recycled row always gets the image of its current item rather
        // than the previous one.
        mediaController.loadImage(cellViewHolder.featuredMedia, content.FeaturedMedia);
    }

}
