/*
 * Binds a section's heading, which is either a title image or a text title with an optional
 * description, plus a show-more link. The constructor looks up the views by id, and bind checks
 * most of them for null, so layouts lacking some of them still bind. bind first makes the header
 * and name visible again, then picks one of three cases: image, text title, or nothing, in which
 * case the whole header is hidden and the show-more link is skipped. The show-more click posts the
 * section's MoreAction to CallbackCenter.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.widget.ListSection;

/**
 * Extends the raw ListSectionViewHolder type, so bind receives an untyped ListSection.
 */
public class HeaderSectionViewHolder extends ListSectionViewHolder
{
    private TextView categoryName;
    private TextView categoryDescription;
    private TextView categoryShowMore;
    private ViewGroup categoryHeader;
    private ViewGroup titleTextLayout;
    private ImageView titleImage;

    public HeaderSectionViewHolder(android.view.View itemView)
    {
        super(itemView);

        categoryName = itemView.findViewById(R.id.categoryName);
        categoryDescription = itemView.findViewById(R.id.categoryDescription);
        categoryShowMore = itemView.findViewById(R.id.categoryShowMore);
        categoryHeader = itemView.findViewById(R.id.categoryHeader);
        titleTextLayout = itemView.findViewById(R.id.titleTextLayout);
        titleImage = itemView.findViewById(R.id.titleImage);
    }

    /**
     * itemType is not used here.
     */
    public static HeaderSectionViewHolder create(ViewGroup parent, int itemType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        android.view.View v = inflater.inflate(R.layout.ls_vh_header, parent, false);
        HeaderSectionViewHolder item = new HeaderSectionViewHolder(v);
        return item;
    }

    @Override
    public void bind(final ListSection section)
    {
        // Reset to visible first because a recycled holder may have hidden them for a section
        // without a title.
        boolean hasTitle = true;
        if(categoryHeader != null)
        {
            categoryHeader.setVisibility(android.view.View.VISIBLE);
        }
        if(categoryName != null)
        {
            categoryName.setVisibility(android.view.View.VISIBLE);
        }
        // A title image takes precedence over a text title. The text layout is made INVISIBLE
        // rather than GONE, so it still holds its space.
        if(titleImage != null && section.TitleImage != null)
        {
            titleImage.setVisibility(android.view.View.VISIBLE);
            titleTextLayout.setVisibility(android.view.View.INVISIBLE);
            MediaController.getInstance().loadImage(titleImage, section.TitleImage);
        }
        else if(categoryName != null && section.Title != null && !section.Title.isEmpty())
        {
            titleTextLayout.setVisibility(android.view.View.VISIBLE);
            titleImage.setVisibility(android.view.View.GONE);
            categoryName.setText(section.Title);
            if(categoryDescription != null)
            {
                // Min lines are set on both paths, since the view is reused: two with no
                // description, one when a description is shown.
                if (section.Description == null || section.Description.isEmpty())
                {
                    categoryDescription.setVisibility(android.view.View.GONE);
                    categoryName.setMinLines(2);
                }
                else
                {
                    categoryName.setMinLines(1);
                    categoryDescription.setVisibility(android.view.View.VISIBLE);
                    categoryDescription.setText(section.Description);
                }
            }
        }
        else
        {
            // With neither an image nor a non-empty title, each header view is hidden with GONE.
            // hasTitle is false, so the block below is skipped and the link stays GONE.
            hasTitle = false;
            if(categoryHeader != null)
            {
                categoryHeader.setVisibility(android.view.View.GONE);
            }
            if(categoryName != null)
            {
                categoryName.setVisibility(android.view.View.GONE);
            }
            if(categoryShowMore != null)
            {
                categoryShowMore.setVisibility(android.view.View.GONE);
            }
            if(categoryDescription != null)
            {
                categoryDescription.setVisibility(android.view.View.GONE);
            }
        }
        if(hasTitle && categoryShowMore != null)
        {
            if(section.HasMore)
            {
                categoryShowMore.setVisibility(android.view.View.VISIBLE);
                categoryShowMore.setOnClickListener(new android.view.View.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(android.view.View v)
                                                        {
                                                            // Built on click from the section captured when this
                                                            // listener was set, carrying MoreAction.Data under
                                                            // ACTION_DATA and the section title under title.
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("ACTION_DATA", section.MoreAction.Data);
                                                            bundle.putString("title", section.Title);
                                                            CallbackCenter.getInstance().notifyObservers(CallbackCenter.academyItemClicked, section.MoreAction, bundle);
                                                        }
                                                    }
                );
            }
            else
            {
                // INVISIBLE rather than GONE, so the link keeps its place in the layout.
                categoryShowMore.setVisibility(android.view.View.INVISIBLE);
            }
        }
    }
}
