/*
 * Fetches the page categories on a background task and hands them to the inherited category screen
 * when they arrive.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.view.View;

import com.talnebex.manmamanam.content.android.CAsyncTask;
import com.talnebex.manmamanam.content.common.entity.FullPageCategories;

/**
 * The magazines tab: the featured and all page categories, loaded from the server when the tab is
 * first shown; a failed load shows the retry dialog.
 */
public class ContentPagesFragment extends PageCategoryFragment
{
    @Override
    protected void loadPageCategories()
    {
        super.loadPageCategories();
        new CAsyncTask<Void, Void, FullPageCategories>()
        {
            @Override
            protected FullPageCategories doInBackground(Void... params)
            {
                return pageService.getPageCategories();
            }

            @Override
            protected void onPostExecute(FullPageCategories categories)
            {
                isLoading = false;
                // A null result leaves isLoaded false, while isLoading is cleared either way.
                isLoaded = categories != null;
                // The view can be gone by the time the request ends; the flags are still recorded,
                // but no view is touched.
                if (rootView == null)
                    return;
                setPageCategories(categories);
                emptyDialog.setVisibility(categories == null ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }
}
