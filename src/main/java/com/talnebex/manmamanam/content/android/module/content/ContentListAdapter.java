/*
 * Binds posts to list rows, using one layout for the whole list. getItemViewType returns the
 * single type set through setViewType, so changing that type changes every row's layout at the
 * next rebind. Binding fills the title, page, relative date, image and media-type mark.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.ListViewHolder;

import java.util.List;

/**
 * Posts in rows: view type 2 is the large card with its image, others the compact row.
 */
public class ContentListAdapter extends ListViewAdapter
{
    protected MediaController mediaController = MediaController.getInstance();
    /**
     * Starts at 1, the compact row; only 2 selects the card layout.
     */
    private int viewType = 1;

    public ContentListAdapter(List items)
    {
        super(items);
    }

    public void setViewType(int viewType)
    {
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType(int position)
    {
        return viewType;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Any type other than 2, including the default 1, inflates the compact row layout.
        int layout = viewType == 2 ? R.layout.fragment_content_related_item_2 : R.layout.fragment_search_content_simple_item;
        return new SimpleCellViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position)
    {
        Content content = (Content) getItem(position);
        // The holder is cast to CellViewHolder to reach the row's views.
        CellViewHolder cell = (CellViewHolder) holder;
        cell.contentTitle.setText(content.Title);
        cell.supplierName.setText(content.Page != null ? content.Page.Name : "");
        // The elapsed time is counted against network time rather than the device clock; a post
        // with no date shows empty text.
        cell.contentDate.setText(content.PublishDate != null
                ? Utils.timeElapsedFromDate(content.PublishDate.getTime(), ApplicationContext.getInstance().getNTPTime()) : "");
        // Video takes precedence: type 6 shows only the video mark, type 4 only the audio mark,
        // and type 0 hides the whole mark area.
        boolean video = (content.MainContentType & 2) != 0, audio = !video && (content.MainContentType & 4) != 0;
        cell.contentTypeLayout.setVisibility(video || audio ? View.VISIBLE : View.GONE);
        cell.imgVideo.setVisibility(video ? View.VISIBLE : View.GONE);
        cell.imgAudio.setVisibility(audio ? View.VISIBLE : View.GONE);
        mediaController.loadImage(cell.featuredMedia, content.FeaturedMedia);
    }
}
