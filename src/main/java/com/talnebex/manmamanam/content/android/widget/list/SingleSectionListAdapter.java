/*
 * Adapter for an inner list in which every row has the same view type, fixed at construction.
 * onCreateViewHolder decodes that type into a widget code and a display mode and creates the
 * matching holder from the section view holder classes, and onBindViewHolder binds the item at a
 * position into it. Both steps are timed with TimeTracker.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.view.ViewGroup;

import com.belvotix.core.android.widget.support.CRecyclerViewAdapter;
import com.belvotix.core.android.widget.support.CViewHolder;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.common.profiler.TimeTracker;
import com.talnebex.manmamanam.content.common.widget.ListItem;

import java.util.List;

public class SingleSectionListAdapter<T extends ListItem> extends CRecyclerViewAdapter<T>  {

    private int type;
    /**
     * Display modes matched against the high 16 bits of the view type; only case -3 reads them.
     */
    public static int STATE_GRID = 0 , STATE_LIST = 1;

    public SingleSectionListAdapter(List<T> items , int type){
        super(items);
        this.type = type;
    }

    @Override
    public CViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        TimeTracker tt = TimeTracker.begin("SingleSectionListAdapter OnCreate");
        ListSectionViewHolder.Item viewHolder = null;
        // low 16 bits hold the signed widget type, high 16 bits the display mode
        int type = viewType & 0xffff;
        // Sign-extends the 16-bit code so negative codes survive: for viewType 0x0001FFFD the low
        // half is 0xFFFD, bit 0x8000 is set, and type becomes -3.
        if((type &0x8000)!= 0) type = type| 0xffff0000;
        int mode = viewType & 0xffff0000;
        // The shift is arithmetic, so a set top bit yields a negative mode; for 0x0001FFFD mode is
        // 1, STATE_LIST, and case -3 picks the row product holder.
        mode = mode >> 16;
        switch (type) {
            case 1:
                // Banner holders receive the undecoded viewType, mode bits included.
                viewHolder = BannerListSectionViewHolder.Item.create(parent, viewType);
                break;
            case 8:
                viewHolder = BannerListSectionViewHolder.Item.create(parent, viewType);
                break;
            case 9:
                viewHolder = BannerListSectionViewHolder.Item.create(parent, viewType);
                break;
            case 12:
                viewHolder = BannerListSectionViewHolder.Item.create(parent, viewType);
                break;
            case 21:
                viewHolder = LargePostListSectionViewHolder.Item.create(parent);
                break;
            case 22:
                viewHolder = SmallPostListSectionViewHolder.Item.create(parent);
                break;
            case 23:
                viewHolder = MediaPostListSectionViewHolder.Item.create(parent);
                break;
            case 24:
                viewHolder = CategoryListSectionViewHolder.Item.create(parent);
                break;
            case 2:
                viewHolder = LargeImageListSectionViewHolder.Item.create(parent);
                break;
            case 3:
                viewHolder = SmallDetailedListSectionViewHolder.Item.create(parent);
                break;
            case 11:
                viewHolder =HierarchyListSectionViewHolder.Item.create(parent);
                break;
            case 20:
                viewHolder =TopicListSectionViewHolder.Item.create(parent);
                break;
            case 6:
                viewHolder =GridListSectionViewHolder.Item.create(parent);
                break;
            case 7:
                viewHolder=RowTopicListSectionViewHolder.Item.create(parent);
                break;
            case -3:
                if(mode == STATE_GRID) {
                    viewHolder = GridListSectionViewHolder.ProductItem.create(parent);
                    break;
                }else{
                    viewHolder = RowTopicListSectionViewHolder.ProductItem.create(parent);
                }
                break;
            case 4:
                viewHolder= SmallTopicListSectionViewHolder.Item.create(parent);
                break;
            case 10:
                viewHolder= LargeImageListSectionViewHolder.ItemWithTitle.create(parent);
                break;
            case 5:
                viewHolder = SimpleListSectionViewHolder.Item.create(parent);
                break;
            case 26:
                viewHolder = SingleGridListSectionViewHolder.TopicItem.create(parent);
                break;
            case 27:
                viewHolder = SingleGridListSectionViewHolder.CategoryItem.create(parent);
                break;
                
        }
        // A code with no case leaves viewHolder null; it is only logged, and null is returned.
        if(viewHolder == null)
            Log.i("SingleSectionListAdapter","ERRRRRRRRRRRRRRRORRRRRRRRRRRRRRR");
            
        // getName of a nested holder keeps the outer class, so the label after the last dot reads
        // like SimpleListSectionViewHolder$Item.
        TimeTracker.end(tt, viewHolder != null ? viewHolder.getClass().getName().substring(viewHolder.getClass().getName().lastIndexOf('.')+1): null);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CViewHolder holder, int position) {
        TimeTracker tt = TimeTracker.begin(getClass().getSimpleName() + " OnBind");
        // Every holder this adapter creates must extend ListSectionViewHolder.Item, or this cast
        // throws.
        ListSectionViewHolder.Item listSectionViewHolder = (ListSectionViewHolder.Item) holder;
        listSectionViewHolder.bind((ListItem) getItem(position));
        TimeTracker.end(tt, holder.getClass().getName().substring(holder.getClass().getName().lastIndexOf('.')+1) + " at " +position );
    }

    @Override
    public int getItemViewType(int position) {
        // One type for all positions lets RecyclerView reuse any holder of this list at any
        // position.
        return type;
    }

}
