/*
 * Shows a search result as a sectioned list, with posts in section 0 and pages in section 1, each
 * under its own header and with no footers. The adapter keeps one SearchResult reference, which
 * the constructor or setSearchResults supplies. Item counts, header visibility and item binding
 * all read that shared reference. Tapping a post opens it through ActionPerformer. Tapping a page
 * builds a ClickAction and a Bundle and broadcasts them through CallbackCenter.
 */
package com.talnebex.dootak.content;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.ActionPerformer;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.entity.Content;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.common.entity.SearchResult;
import com.talnebex.manmamanam.content.common.widget.ClickAction;
import com.soroushmehr.GhadamBeGhadam.R;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

public class SearchResultAdapter extends SectionedRecyclerViewAdapter<SearchResultAdapter.ResultHeaderViewHolder, SearchResultAdapter.ResultItemViewHolder, SearchResultAdapter.ResultFooterViewHolder> {

    private SearchResult searchResults;

    SearchResultAdapter(SearchResult searchResults) {
        super();
        this.searchResults = searchResults;
    }

    /**
     * This only swaps the reference. Counts and bindings read the new result the next time the
     * list asks for them.
     */
    public void setSearchResults(SearchResult searchResults) {
        this.searchResults = searchResults;
    }

    @Override
    protected int getSectionCount() {
        return 2;
    }

    @Override
    protected int getItemCountForSection(int section) {
        // If any of the three lists is null, every section reports zero items, and that includes
        // Topics, which is never displayed. For example, with 5 posts, 3 pages and a null Topics,
        // section 0 still returns 0.
        if (searchResults == null || searchResults.Pages == null || searchResults.Posts == null || searchResults.Topics == null)
            return 0;
        if (section == 0)
            return searchResults.Posts.size();
        else if (section == 1)
            return searchResults.Pages.size();
        // Covers section numbers other than 0 and 1, which the fixed count of two never produces.
        return 0;
    }


    @Override
    protected boolean hasFooterInSection(int section) {
        // No section has a footer, so the footer factory returns null and the footer binder does
        // nothing.
        return false;
    }

    @Override
    protected ResultHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ls_vh_search_header, parent, false);
        return new ResultHeaderViewHolder(view);
    }

    @Override
    protected ResultFooterViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected ResultItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_search_simple_item, parent, false);
        return new ResultItemViewHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(ResultHeaderViewHolder holder, int section) {
        // An empty section keeps its header slot, because the section count is fixed at two, but
        // the header view is set to GONE so no title shows above an empty list.
        if (getItemCountForSection(section) == 0)
            holder.hide();
        else
            holder.bind(section, getItemCountForSection(section));
    }

    @Override
    protected void onBindSectionFooterViewHolder(ResultFooterViewHolder holder, int section) {
    }

    @Override
    protected void onBindItemViewHolder(ResultItemViewHolder holder, int section, int position) {
        // The position is the index within the section, so it maps straight onto the Posts or
        // Pages list.
        if (section == 0)
            holder.bind(searchResults.Posts.get(position));
        else if (section == 1)
            holder.bind(searchResults.Pages.get(position));
    }

    public class ResultHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView showMore;

        public ResultHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.categoryName);
            showMore = (TextView) itemView.findViewById(R.id.categoryShowMore);
        }

        public void hide() {
            itemView.setVisibility(View.GONE);
        }

        public void bind(int section, int itemCount) {
            // This resets visibility because a recycled header may have been hidden earlier for an
            // empty section.
            itemView.setVisibility(View.VISIBLE);
            if (section == 0) {
                // posts
                titleView.setText("مطالب");
            } else if (section == 1) {
                //page, mags
                titleView.setText("مجله ها");
            }

        }

    }

    public class ResultFooterViewHolder extends RecyclerView.ViewHolder {
        public ResultFooterViewHolder(View itemView) {
            super(itemView);
        }
    }


    public class ResultItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descView;
        ImageView imageView;

        public ResultItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.contentTitle);
            descView = (TextView) itemView.findViewById(R.id.desc);
            imageView = (ImageView) itemView.findViewById(R.id.featuredMedia);
        }

        public void bind(final Content content) {
            titleView.setText(content.Title);
            descView.setText(content.BriefDescription);
            MediaController.getInstance().loadImage(imageView, content.FeaturedMedia);
            // A new listener is set on each bind. A recycled row therefore opens only the content
            // bound last, which the final parameter captures.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionPerformer.performOpenPost(itemView.getContext(), content.PostId);
                }
            });
        }

        public void bind(final Page page) {
            titleView.setText(page.Name);
            descView.setText(page.IssueName);
            MediaController.getInstance().loadImage(imageView, page.ProfilePic);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickAction clickAction = new ClickAction();
                    clickAction.Type = 6;
                    // The data string is "issue:" plus the page id, so a page with Id 42 gives
                    // "issue:42". createBundle puts the same string under ACTION_DATA.
                    clickAction.Data = "issue:" + page.Id;
                    Bundle bundle = createBundle(page);
                    CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, clickAction, bundle);
                }
            });
        }

        /**
         * Builds the extras sent with the page click, holding the issue reference and the page
         * name as the title.
         */
        protected Bundle createBundle(Page page) {
            Bundle bundle = new Bundle();
            bundle.putString("ACTION_DATA", "issue:" + page.Id);
            bundle.putSerializable("title", page.Name);
            return bundle;
        }
    }

}
