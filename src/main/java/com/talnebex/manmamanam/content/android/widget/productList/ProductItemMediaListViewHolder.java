/*
 * Shows a product's media as a horizontal, snapping row of images, plus a play button when the
 * section has a video. The constructor gives the list a PageCategoryAdapter.RtlLinearLayoutManager
 * and a SingleSectionMediaListAdapter that starts with an empty list, and bind later swaps in the
 * section's media. The adapter creates one Item holder per image, and each Item loads its picture
 * through the MediaController singleton. The adapter is an inner class, so it can only be created
 * from a holder instance.
 */
package com.talnebex.manmamanam.content.android.widget.productList;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.SnappyRecyclerView.SnappyRecyclerView;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.module.content.PageCategoryAdapter;
import com.talnebex.manmamanam.content.android.widget.list.ListSectionViewHolder;
import com.talnebex.manmamanam.content.common.entity.Media;
import com.talnebex.manmamanam.content.common.widget.ListSection;
import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.ListViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProductItemMediaListViewHolder extends ListSectionViewHolder {

    private SnappyRecyclerView mediaList;
    private View playVideoBtn;

    public ProductItemMediaListViewHolder(View itemView) {
        super(itemView);
        mediaList = (SnappyRecyclerView) itemView.findViewById(R.id.media_list);
        playVideoBtn = itemView.findViewById(R.id.play_video_btn);
        // Items run horizontally, with reverseLayout false.
        LinearLayoutManager lm = new PageCategoryAdapter.RtlLinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        mediaList.setLayoutManager(lm);
        // The adapter starts empty, so the row shows no images until the first bind replaces or
        // refreshes this list.
        List<Media> items = new ArrayList<>();
        mediaList.setAdapter(new SingleSectionMediaListAdapter(items));
        mediaList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    public static ProductItemMediaListViewHolder create(ViewGroup parent, int itemType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.product_item_media_cover, parent, false);
        return new ProductItemMediaListViewHolder(itemView);
    }

    @Override
    public void bind(ListSection section) {
        SingleSectionMediaListAdapter adapter = (SingleSectionMediaListAdapter) mediaList.getAdapter();
        ProductItemMediaListSection productItemMediaListSection = (ProductItemMediaListSection) section;
        // A recycled holder may still show the button from a previous product, so both branches
        // set the visibility.
        if (productItemMediaListSection.video != null)
            playVideoBtn.setVisibility(View.VISIBLE);
        else
            playVideoBtn.setVisibility(View.GONE);
        // List equality compares elements in order. For example, a first bind with three images
        // finds the empty starting list unequal and calls setItems, while a rebind with an equal
        // list only refreshes the rows already there.
        if (!adapter.getItems().equals(productItemMediaListSection.media))
            adapter.setItems(productItemMediaListSection.media);
        else
            adapter.notifyDataSetChanged();
    }

    /**
     * One image cell inside the media row; it keeps its root view and the image view found in
     * product_item_image.
     */
    public static class Item extends ListViewHolder {

        public View itemView;

        public ImageView itemImage;

        public Item(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemImage = (ImageView) itemView.findViewById(R.id.itemImage);
        }

        public static Item create(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.product_item_image, parent, false);
            return new Item(view);
        }

        public void bind(Media item) {
            MediaController.getInstance().loadImage(itemImage, item);
        }
    }

    public class SingleSectionMediaListAdapter extends ListViewAdapter {

        public SingleSectionMediaListAdapter(List<Media> items) {
            super(items);
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every position uses the same view type, so every row is an Item.
            return Item.create(parent);
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only builds Item holders.
            Item listSectionViewHolder = (Item) holder;
            listSectionViewHolder.bind(getItem(position));
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public Media getItem(int position) {
            // Narrows the base adapter's item to Media, so every item in the adapter must be a
            // Media.
            return (Media) super.getItem(position);
        }
    }
}
