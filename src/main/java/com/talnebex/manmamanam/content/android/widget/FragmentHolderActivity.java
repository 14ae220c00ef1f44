/*
 * Hosts one fragment chosen at run time. The content is a bare FrameLayout given R.id.root_layout.
 * The fragment class is instantiated by name from the intent and loaded into that container
 * through StandardActivity's loadFragment.
 */
package com.talnebex.manmamanam.content.android.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;

/**
 * Shows one fragment on a screen of its own: the class named by the extra FragmentName, with the
 * arguments in FragmentBundle. It sits in R.id.root_layout, where the fragment loads its own
 * children too.
 */
public class FragmentHolderActivity extends StandardActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.root_layout);
        setContentView(root);
        // After recreation the fragment manager restores the fragment itself, so creating it again
        // here would add a second copy.
        if (savedInstanceState == null)
        {
            // Fragment.instantiate builds the class by reflection, so the class needs a public
            // no-argument constructor.
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("FragmentName"),
                    getIntent().getBundleExtra("FragmentBundle"));
            loadFragment(this, fragment, R.id.root_layout, false, 0, 0);
        }
    }
}
