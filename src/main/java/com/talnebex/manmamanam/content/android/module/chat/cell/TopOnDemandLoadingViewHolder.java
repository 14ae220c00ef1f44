package com.talnebex.manmamanam.content.android.module.chat.cell;

import android.view.View;
import android.widget.ProgressBar;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.entity.ChatElement;
import com.talnebex.manmamanam.content.common.entity.ChatTopOnDemandLoading;

/**
 * Shows either a load-more button or a progress bar, depending on the element's visible,
 * inProgress and manual flags.
 */
public class TopOnDemandLoadingViewHolder extends ChatCellViewHolder {

    ProgressBar progressBar;
    View loadMoreBtn;

    public TopOnDemandLoadingViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        loadMoreBtn = itemView.findViewById(R.id.loadMoreBtn);
    }

    @Override
    public void bind(final ChatElement element) {
        // The element must be a ChatTopOnDemandLoading, or this cast throws.
        ChatTopOnDemandLoading chatTopOnDemandLoading = (ChatTopOnDemandLoading) element;

        //loading is visible
        if (chatTopOnDemandLoading.visible) {

            //if some one in progress, the progress bar become visible
            if (chatTopOnDemandLoading.inProgress == true) {

                // Only the progress bar shows while loading, so the button can't be pressed again
                // mid-load.
                loadMoreBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

            }

            //if some one is not in progress, check the manual flag
            else {

                //manual is true, the load button become visible
                if (chatTopOnDemandLoading.manual == true) {

                    progressBar.setVisibility(View.GONE);
                    loadMoreBtn.setVisibility(View.VISIBLE);
                    loadMoreBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ((ChatTopOnDemandLoading) element).inProgress = true;
                            // Rebinding after setting inProgress moves this cell into the progress
                            // branch, which hides the button.
                            bind(element);

                        }
                    });

                }

                //manual is false, the load button become invisible
                else {

                    // In automatic mode the load is marked as started right away, and the rebind
                    // below shows the progress bar. The recursion stops after one level because
                    // inProgress is now true.
                    loadMoreBtn.setVisibility(View.GONE);

                    ((ChatTopOnDemandLoading) element).inProgress = true;
                    bind(element);

                }

            }

        }
        //loading is invisible
        else {

            loadMoreBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

        }
    }
}
