/*
 * Adapter for a RecyclerView whose rows are whole ListSections, each rendered by a holder chosen
 * from its section type. getItemViewType packs the section type into one int, adding the current
 * layout mode for type -3. onCreateViewHolder unpacks that int and switches to the matching holder
 * factory, and onBindViewHolder hands the section to the holder. setLayoutMode stores the mode
 * these calls share and forces a full rebind. Creation and binding are each timed with a
 * TimeTracker begin/end pair.
 */
package com.talnebex.manmamanam.content.android.widget.list;

import android.view.ViewGroup;

import com.belvotix.core.android.widget.support.CRecyclerViewAdapter;
import com.belvotix.core.android.widget.support.CViewHolder;
import com.talnebex.manmamanam.content.common.profiler.TimeTracker;
import com.talnebex.manmamanam.content.common.widget.ListSection;

import java.util.List;

public class MultiSectionListAdapter extends CRecyclerViewAdapter<ListSection> {

    /**
     * Layout mode carried in the high 16 bits of the view type for -3 sections; it is 0 until
     * setLayoutMode is called.
     */
    private int mode;

    public MultiSectionListAdapter(List<ListSection> data) {
        super(data);
    }

    @Override
    public CViewHolder<ListSection> onCreateViewHolder(ViewGroup parent, int viewType) {
        TimeTracker tt = TimeTracker.begin(getClass().getSimpleName() + " OnCreate");
        ListSectionViewHolder result = null;
        // Low 16 bits hold the sign-extended section type, high 16 bits the layout mode
        int type = viewType & 0x0000FFFF;
        // Sign-extends bit 15 so negative section types survive the 16-bit mask: 0xFFFD becomes
        // 0xFFFFFFFD, which is -3.
        if ((0x00008000 & type) != 0) {
            type |= 0xFFFF0000;
        }
        int _mode = (viewType & 0xFFFF0000);
        // Arithmetic shift, so for -7 (0xFFFFFFF9) this is -1; the value is only read in the -3
        // case.
        int _layoutMode = _mode >> 16;
        switch (type) {
            case -7:
                result = RowTopicListSectionViewHolder.Single.create(parent, type);
                break;
            case -3:
                // The grid holder receives the full packed viewType rather than the unpacked type,
                // so it still sees the mode bits.
                if (_layoutMode == SingleSectionListAdapter.STATE_GRID) {
                    result = GridListSectionViewHolder.create(parent, viewType);
                    break;
                }
                result = RowTopicListSectionViewHolder.Multi.create(parent, viewType);
                break;
            case 0:
                result = HeaderSectionViewHolder.create(parent, type);
                break;
            case 1:
                result = BannerListSectionViewHolder.Multi.create(parent, type);
                break;
            case 2:
                result = LargeImageListSectionViewHolder.create(parent, type);
                break;
            case 3:
                result = SmallDetailedListSectionViewHolder.create(parent, type);
                break;
            case 4:
                result = SmallTopicListSectionViewHolder.create(parent, type);
                break;
            case 5:
                result = SimpleListSectionViewHolder.create(parent, type);
                break;
            case 6:
                result = GridListSectionViewHolder.create(parent, type);
                break;
            case 7:
                result = RowTopicListSectionViewHolder.Multi.create(parent, type);
                break;
            case 8:
                result = AdvertiseSectionViewHolder.create(parent, type);
                break;
            case 9:
                result = BannerListSectionViewHolder.Multi.create(parent, type);
                break;
            case 10:
                result = LargeImageListSectionViewHolder.create(parent, type);
                break;
            case 11:
                result = HierarchyListSectionViewHolder.create(parent, type);
                break;
            case 12:
                result = BannerListSectionViewHolder.Multi.create(parent, type);
                break;
            case 15:
                result = CoverSectionViewHolder.create(parent, type);
                break;
            case 20:
                result = TopicListSectionViewHolder.create(parent, type);
                break;
            case 21:
                result = LargePostListSectionViewHolder.Multi.create(parent, type);
                break;
            case 22:
                result = SmallPostListSectionViewHolder.create(parent, type);
                break;
            case 23:
                result = MediaPostListSectionViewHolder.Multi.create(parent, type);
                break;
            case 24:
                result = CategoryListSectionViewHolder.create(parent, type);
                break;
            case 25:
                result = PurchaseSectionViewHolder.create(parent, type);
                break;
            case 26:
                result = SingleGridListSectionViewHolder.create(parent, type);
                break;
            case 27:
                result = SingleGridListSectionViewHolder.create(parent, type);
                break;
            // Cases 1001, 1009, 1012, 1021 and 1023 create the Single holder where cases 1, 9, 12,
            // 21 and 23 create the Multi one.
            case 1001:
                result = BannerListSectionViewHolder.Single.create(parent, type);
                break;
            case 1009:
                result = BannerListSectionViewHolder.Single.create(parent, type);
                break;
            case 1012:
                result = BannerListSectionViewHolder.Single.create(parent, type);
                break;
            case 1021:
                result = LargePostListSectionViewHolder.Single.create(parent, type);
                break;
            case 1023:
                result = MediaPostListSectionViewHolder.Single.create(parent, type);
                break;
        }
        // A view type with no case leaves result null; the tracker is then ended with a null label
        // and null is returned.
        TimeTracker.end(tt, result != null ? result.getClass().getSimpleName() : null);
        return result;
    }

    @Override
    public void onBindViewHolder(CViewHolder<ListSection> holder, int position) {
        TimeTracker tt = TimeTracker.begin(getClass().getSimpleName() + " OnBind");
        holder.bind(getItem(position));
        TimeTracker.end(tt, holder.getClass().getSimpleName() + " at " + position);
    }

    @Override
    public int getItemViewType(int position) {
        ListSection listSection = this.getItem(position);
        // A section with a null Items list maps to 0, which creates the header holder. Type -3 is
        // re-encoded as 0xFFFD with the mode in the high half: with mode 1 the result is 0x1FFFD,
        // which onCreateViewHolder splits back into type -3 and layout mode 1. Every other type is
        // returned unchanged and decoded from its low 16 bits.
        return listSection.Items == null
                ? 0
                : listSection.Items.Type == -3
                ? 0xFFFD | (mode << 16)
                : listSection.Items.Type;
    }

    /**
     * Changing the mode alters the view type of -3 sections, so notifyDataSetChanged makes the
     * list ask for view types again and create holders for the new mode.
     */
    public void setLayoutMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }
}
