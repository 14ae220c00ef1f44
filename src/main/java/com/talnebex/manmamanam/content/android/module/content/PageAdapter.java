/*
 * Binds Page items to one of three row kinds in a list, and lets each row's follow button
 * subscribe to or unsubscribe from the page. getItemViewType picks the row kind from isFeatured
 * and the page Type, and onCreateViewHolder builds the matching holder. Each holder's bind then
 * fills in the name, the follow icon and the image. A follow press runs SubscribeTask, which
 * announces the final state through CallbackCenter; the adapter observes that event and copies the
 * state to every row with the same page Id. release removes the adapter's CallbackCenter
 * registrations.
 */
package com.talnebex.manmamanam.content.android.module.content;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.Utils;
import com.talnebex.manmamanam.content.android.ApplicationContext;
import com.talnebex.manmamanam.content.android.MediaController;
import com.talnebex.manmamanam.content.android.R;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.entity.Page;
import com.talnebex.manmamanam.content.service.PageService;
import com.telerik.widget.list.ListViewAdapter;
import com.telerik.widget.list.ListViewHolder;

import java.util.List;
import java.util.Random;

public class PageAdapter extends ListViewAdapter implements CallbackObserver {

    MediaController mediaController = MediaController.getInstance();
    PageService pageService = ApplicationContext.getInstance().getService(PageService.class);
    /**
     * View type codes returned by getItemViewType and read in onCreateViewHolder.
     */
    private static final int FEATURED_SUPPLIER = 1;
    private static final int FEATURED_TOPIC = 2;
    private static final int PAGE = 3;


    /**
     * Fixed at construction; when false, every row uses the plain page row whatever the page Type.
     */
    private boolean isFeatured;

    private Context context;

    @LayoutRes private int topicItemRes;
    @LayoutRes private int pageItemRes;

    public PageAdapter(List<Page> items, boolean isFeatured, Context context, @LayoutRes int pageItemRes, @LayoutRes int topicItemRes) {
        super(items);
        this.context = context;
        this.pageItemRes = pageItemRes;
        this.topicItemRes = topicItemRes;
        this.isFeatured = isFeatured;
    }


    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Registers on every holder creation rather than once per adapter; release() calls
        // unregisterAll for this adapter.
        CallbackCenter.getInstance().registerObserver(CallbackCenter.SubscribeDidUpdated, this);
        PagesViewHolder holder;
        // Only topic rows use topicItemRes; any type other than the two featured codes falls
        // through to SimplePageViewHolder with pageItemRes.
        if (viewType == FEATURED_TOPIC) {
            View itemView = LayoutInflater.from(context).inflate(topicItemRes, parent, false);
            holder = new TopicViewHolder(itemView);
        } else if (viewType == FEATURED_SUPPLIER) {
            View itemView = LayoutInflater.from(context).inflate(pageItemRes, parent, false);
            holder = new SupplierViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(pageItemRes, parent, false);
            holder = new SimplePageViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {

        PagesViewHolder vh = (PagesViewHolder) holder;
        vh.bind((Page) getItem(position));
        // Only position 0, and only when it is a supplier row, hands its follow button to
        // subscribeTutorial observers; this happens again on every rebind of that position.
        if (position == 0 && vh instanceof SupplierViewHolder)
            CallbackCenter.getInstance().notifyObservers(CallbackCenter.subscribeTutorial, ((SupplierViewHolder) vh).followBtn);
    }



    @Override
    public int getItemViewType(int position) {

        // For example, with isFeatured true a page of Type 2 gets FEATURED_TOPIC and a page of any
        // other Type gets FEATURED_SUPPLIER; with isFeatured false every page gets PAGE.
        Page page = (Page) getItem(position);
        if (isFeatured)
            if (page.Type == 2)
                return FEATURED_TOPIC;
            else
                return FEATURED_SUPPLIER;
        else
            return PAGE;

    }

    /**
     * The constructor sets the subscription state and the icon before the request runs, so the UI
     * responds at once; onPostExecute restores the previous state if the request fails.
     */
    private class SubscribeTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Overwritten in the constructor; it also decides which service call doInBackground makes.
         */
        private boolean subscribe = true;
        private Page page;
        private ImageView btn;

        public SubscribeTask(Page page, ImageView btn, boolean subscribe) {
            this.subscribe = subscribe;
            this.page = page;
            this.btn = btn;
            page.isSubscribed = subscribe;
            if (page.isSubscribed)
                this.btn.setImageResource(R.drawable.ic_subscribed_blue_36dp);
            else this.btn.setImageResource(R.drawable.ic_subscribe_black_36dp);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is later checked with Boolean.TRUE.equals, so only an explicit true
            // counts as success.
            return subscribe ? pageService.subscribe(page.Id) : pageService.unsubscribe(page.Id);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // On failure the previous state is restored; observers are then notified, and every
            // row with the same Id picks up page.isSubscribed.
            if (!Boolean.TRUE.equals(success))
                page.isSubscribed = !subscribe;
            CallbackCenter.getInstance().notifyObservers(CallbackCenter.SubscribeDidUpdated, page);
        }
    }


    @Override
    public void callback(int key, Object... params) {
        // Other keys are ignored; the event's page may be a different instance from the list
        // items, so rows are matched by Id.
        if (key == CallbackCenter.SubscribeDidUpdated) {
            final Page page = (Page) params[0];
            // Posted to the application handler, so the item updates and notifyItemChanged run
            // there rather than on the thread that notified.
            ApplicationContext.applicationHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Every matching row is updated, so a page that appears twice in the list
                    // changes in both places.
                    for (int i = 0; i < getItemCount(); i++) {
                        Page p = (Page) getItem(i);
                        if (p.Id == page.Id) {
                            p.isSubscribed = page.isSubscribed;
                            notifyItemChanged(i);
                        }
                    }

                }
            });

        }
    }

    /**
     * Removes the registrations made in onCreateViewHolder; call it when the adapter is no longer
     * used.
     */
    public void release()
    {
        CallbackCenter.getInstance().unregisterAll(this);
    }

    /**
     * Base for all rows; both row layouts must contain followBtn and pageName, because every
     * holder looks them up.
     */
    public abstract class PagesViewHolder extends ListViewHolder {
        public ImageView followBtn;
        public TextView pageName;

        public PagesViewHolder(View itemView) {
            super(itemView);
            followBtn = (ImageView) itemView.findViewById(R.id.followBtn);
            pageName = (TextView) itemView.findViewById(R.id.pageName);
        }

        public void bind(final Page page) {

            pageName.setText(page.Name);

            // A new listener is set on every bind, so it captures the page that is bound now.
            followBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops the parent from taking over the gesture, so the press stays with the
                    // button.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Only ACTION_DOWN starts a task, using the inverse of the current state;
                    // returning true consumes every event of the gesture, so one press sends one
                    // request.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        new SubscribeTask(page, followBtn, !page.isSubscribed).execute();

                    return true;
                }
            });


            // The icon is set from the current state on every bind, because a recycled view may
            // still show the previous page's icon.
            if (page.isSubscribed)
                followBtn.setImageResource(R.drawable.ic_subscribed_blue_36dp);
            else followBtn.setImageResource(R.drawable.ic_subscribe_black_36dp);

        }


    }

    public class FeaturedPagesViewHolder extends PagesViewHolder {


        public ImageView pageImage;

        public FeaturedPagesViewHolder(View itemView) {
            super(itemView);
            pageImage = (ImageView) itemView.findViewById(R.id.pageImage);
        }


        @Override
        public void bind(Page page) {
            super.bind(page);

            // Without a profile picture, the image is cleared and the background color comes from
            // HexBGColor, with a color derived from the page Id as the second argument.
            if (page.ProfilePic == null) {
                pageImage.setImageDrawable(null);
                // Seeded with the page Id, the generator gives the same three channel values for a
                // given page every time, each from 0 to 199 at alpha 128, so the color stays the
                // same across binds.
                Random random = new Random(page.Id);
                String colorStr = page.HexBGColor;
                int randomColor = Color.argb(128, random.nextInt(200), random.nextInt(200), random.nextInt(200));
                pageImage.setBackgroundColor(Utils.parseHexColor(colorStr, randomColor, "A8"));
            } else {
                mediaController.loadImage(pageImage, page.ProfilePic);
            }

        }
    }

    public class SimplePageViewHolder extends PagesViewHolder {

        public ImageView TopicIcon;

        public SimplePageViewHolder(View itemView) {
            super(itemView);

            TopicIcon = (ImageView) itemView.findViewById(R.id.TopicIcon);
        }

        @Override
        public void bind(Page page) {

            super.bind(page);

            // Icon is preferred over ProfilePic; if both are null the view is cleared.
            if (page.Icon != null)
                mediaController.loadImage(TopicIcon, page.Icon);
            else if (page.ProfilePic != null)
                mediaController.loadImage(TopicIcon, page.ProfilePic);
            else
                TopicIcon.setImageDrawable(null);

        }
    }


    public class TopicViewHolder extends FeaturedPagesViewHolder {

        public View overlay;

        public TopicViewHolder(View itemView) {
            super(itemView);
            overlay = itemView.findViewById(R.id.overlay);

        }

        @Override
        public void bind(Page page) {
            super.bind(page);
            String colorStr = page.HexBGColor;

            // A new Random with the same seed repeats the sequence used in
            // FeaturedPagesViewHolder.bind, so the overlay gets the same derived color.
            Random random = new Random(page.Id);
            int randomColor = Color.argb(128, random.nextInt(200), random.nextInt(200), random.nextInt(200));

            overlay.setBackgroundColor(Utils.parseHexColor(colorStr, randomColor, "A8"));

        }
    }

    /**
     * Adds nothing to its parent; as a separate type it lets onBindViewHolder pick out supplier
     * rows with instanceof.
     */
    public class SupplierViewHolder extends FeaturedPagesViewHolder {

        public SupplierViewHolder(View itemView) {
            super(itemView);
        }
    }

}
