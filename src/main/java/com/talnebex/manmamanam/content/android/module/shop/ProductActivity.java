/*
 * Hosts one product detail screen. It reads the product id from the launching intent's extras,
 * using -1 when the key is absent, builds the product fragment for that id and loads it into the
 * container with four transition animations.
 */
package com.talnebex.manmamanam.content.android.module.shop;

import android.os.Bundle;

import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.StandardFragment;

public class ProductActivity extends StandardActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        Bundle extras = getIntent().getExtras();
        long id = extras.getLong("id", -1);

        StandardFragment fragment = ProductItemFragment.newInstance(id);

        loadFragment(this, fragment, R.id.fragment_container, false,
                R.anim.fragment_out, R.anim.fragment_in,
                R.anim.fragment_pop_out, R.anim.fragment_pop_in);
    }
}
