/*
 * Binds the row fields inherited from CellViewHolder to the views of an inflated row by resource
 * id. Any id absent from the layout leaves its field null.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnebex.manmamanam.content.android.R;

/**
 * A post's row as the content row layouts lay it out.
 */
public class SimpleCellViewHolder extends CellViewHolder
{
    public SimpleCellViewHolder(View itemView)
    {
        super(itemView);
        contentDate = (TextView) itemView.findViewById(R.id.contentDate);
        supplierName = (TextView) itemView.findViewById(R.id.supplierName);
        contentTitle = (TextView) itemView.findViewById(R.id.contentTitle);
        featuredMedia = (ImageView) itemView.findViewById(R.id.featuredMedia);
        // contentTypeLayout is kept as a plain View, so the layout may use any view type for it.
        contentTypeLayout = itemView.findViewById(R.id.contentTypeLayout);
        imgVideo = (ImageView) itemView.findViewById(R.id.imgVideo);
        imgAudio = (ImageView) itemView.findViewById(R.id.imgAudio);
    }
}
