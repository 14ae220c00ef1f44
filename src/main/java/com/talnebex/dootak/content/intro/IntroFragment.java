/*
 * Shows a four-page introduction carousel in a horizontally snapping list with a circle indicator
 * and a single button. A page-change listener switches the button label on the last page. The
 * button scrolls to the adjacent page until the last one. On the last page it removes the
 * fragment, schedules the activity's session setup and records that the intro was passed. The
 * list's view pool is pre-filled so each page has a ready holder.
 */
package com.talnebex.dootak.content.intro;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SnappyRecyclerView.SnappyRecyclerView;
import com.talnebex.manmamanam.content.android.AndroidUtilities;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.StandardActivity;
import com.talnebex.manmamanam.content.android.StandardFragment;
import com.talnebex.manmamanam.content.android.module.content.PageCategoryAdapter;
import com.soroushmehr.GhadamBeGhadam.R;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class IntroFragment extends StandardFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        Context context = getContext();

        final TextView nextBtn = (TextView) view.findViewById(R.id.nextBtn);
        CircleIndicator circleIndicator = (CircleIndicator) view.findViewById(R.id.circleIndicator);
        final SnappyRecyclerView snappyRecyclerView = (SnappyRecyclerView) view.findViewById(R.id.snappy);

        // Uses the RTL layout manager from PageCategoryAdapter in horizontal orientation without
        // reverse layout.
        LinearLayoutManager layoutManager = new PageCategoryAdapter.RtlLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        snappyRecyclerView.setLayoutManager(layoutManager);

        // This is final so the listeners below can read its size. With four items, the last index
        // is 3.
        final List<IntroItem> introItems = new ArrayList<>();

        IntroItem introItem = new IntroItem();
        introItem.title = "خواندن مجلات برتر";
        introItem.description = "شما میتوانید مجله های مختلف با موضوعات متنوع را در قدم به قدم (سبک زندگی ) بخوانید.";
        introItems.add(introItem);

        introItem = new IntroItem();
        introItem.title = "مطالعه مطالب متنوع";
        introItem.description = "در هر مجله، مطالب متنوعی در حوزه های مختلف مثل ورزشی، سرگرمی، اجتماعی، روانشناسی، مد و زیبایی، هنر و آشپزی وجود دارد.";
        introItems.add(introItem);

        introItem = new IntroItem();
        introItem.title = "تبادل نظر و اشتراک گذاری مطالب";
        introItem.description = "مطالب متنی، ویدیوئی و صوتی قدم به قدم (سبک زندگی) را در سایر شبکه های اجتماعی به اشتراک بگذارید. به آنها نظر بدهید. نظرات بقیه را ببینید و علاقمندی خود را به مطالب نشان دهید.";
        introItems.add(introItem);

        introItem = new IntroItem();
        introItem.title = "افزایش امتیاز و اتفاقات هیجان انگیز";
        introItem.description = "با فعالیت مستمر در قدم به قدم (سبک زندگی)، امتیاز بگیرید. کلی اتفاق هیجان انگیز در انتظار شماست.";
        introItems.add(introItem);

        final IntroListAdapter introListAdapter = new IntroListAdapter(introItems);
        snappyRecyclerView.setAdapter(introListAdapter);
        // The indicator is attached after the adapter is set, so it can read the item count.
        circleIndicator.setRecyclerView(snappyRecyclerView);

        snappyRecyclerView.addOnPageChangeListener(new SnappyRecyclerView.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With four pages, position 3 gets the final label and positions 0 to 2 get the
                // label for moving on.
                if (position == introItems.size() - 1)
                    nextBtn.setText("ورود");
                else
                    nextBtn.setText("بعدی");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snappyRecyclerView.getCurrentPosition() < introItems.size() - 1) {
                    // Scrolls by one pixel less than the screen width toward negative x. On a
                    // 1080-px screen that is -1079, and the snapping list then settles on the
                    // adjacent page.
                    snappyRecyclerView.smoothScrollBy(1 - AndroidUtilities.getScreenWidth(), 0);
                } else {
                    final FragmentActivity activity = getActivity();
                    if (activity != null) {
                        if (activity instanceof StandardActivity) {
                            final StandardActivity standardActivity = (StandardActivity) activity;
                            // Session setup runs 2000 ms after the click. It is skipped if the
                            // activity has begun finishing in the meantime, which avoids
                            // initialising a closing activity.
                            ApplicationContext.applicationHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!standardActivity.isFinishing())
                                        standardActivity.initUserSession();
                                }
                            }, 2000);
                        }

                        // The fragment is removed at once, before the delayed session setup runs.
                        ApplicationContext.getInstance().removeFragment(activity, IntroFragment.this, 0, 0);
                    }
                    // The flag is stored as the string form of true, and it is written even when
                    // no activity is attached.
                    ApplicationContext.getInstance().saveInPreferences("PREF_PASSED_INTRO", String.valueOf(true) , false);
                }
            }
        });

        // Pre-fill the pool with one view holder per page
        RecyclerView.RecycledViewPool viewPool = snappyRecyclerView.getRecycledViewPool();
        for (int i = introItems.size() - 1; i >= 0; i--) {
            // Each holder is created directly with the list as parent, using that page's view
            // type, so it is inflated but not yet bound. The list binds it when it takes the
            // holder from the pool.
            IntroListAdapter.IntroItemViewHolder introItemViewHolder = (IntroListAdapter.IntroItemViewHolder) introListAdapter.createViewHolder(snappyRecyclerView, introListAdapter.getItemViewType(i));
            viewPool.putRecycledView(introItemViewHolder);
        }
        return view;
    }
}
