/*
 * Drives a paged intro list in which each position shows a title, a description and a group of
 * images that animate into place. The view type is the position itself, so positions 0 to 3 each
 * get their own holder class with its own layout and effects. Animation follows window attachment:
 * attaching a holder calls animate(), which resets its views and starts the entry sequence, and
 * detaching calls stop(), which clears what the holder started. Each subclass calls the base
 * animate() and stop() first, so the shared title and description fade runs alongside its own
 * image effects.
 */
package com.talnebex.dootak.content.intro;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.design.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotix.core.android.widget.animation.AnimatorListenerAdapter;
import com.belvotix.core.android.widget.support.CRecyclerViewAdapter;
import com.belvotix.core.android.widget.support.CViewHolder;
import com.talnebex.manmamanam.content.android.AndroidUtilities;

import java.util.List;
import java.util.Random;

/**
 * Keeps the IntroItem list in the base adapter, and getItem(position) supplies the item that
 * onBindViewHolder hands to each holder.
 */
public class IntroListAdapter extends CRecyclerViewAdapter<IntroItem> {

    public IntroListAdapter(List<IntroItem> items) {
        super(items);
    }

    @Override
    public CViewHolder<IntroItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type outside 0 to 3, and because the type equals the position,
        // only the first four items have a matching holder.
        IntroItemViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = BuyMagIntroVH.create(parent);
                break;
            case 1:
                viewHolder = ReadPostIntroVH.create(parent);
                break;
            case 2:
                viewHolder = UserFeedbackIntroVH.create(parent);
                break;
            case 3:
                viewHolder = AwardsIntroVH.create(parent);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds IntroItemViewHolder subclasses.
        IntroItemViewHolder introItemViewHolder = (IntroItemViewHolder) holder;
        introItemViewHolder.bind(getItem(position));
    }

    @Override
    public void onViewAttachedToWindow(CViewHolder<IntroItem> holder) {
        // Runs the entry animation each time a page comes into view, so returning to a page
        // replays it from its reset start state.
        super.onViewAttachedToWindow(holder);
        IntroItemViewHolder introItemViewHolder = (IntroItemViewHolder) holder;
        introItemViewHolder.animate();
    }

    @Override
    public void onViewDetachedFromWindow(CViewHolder<IntroItem> holder) {
        // Halts the holder's animations, and in subclasses the looping sets they started, once the
        // page leaves the window.
        super.onViewDetachedFromWindow(holder);
        IntroItemViewHolder introItemViewHolder = (IntroItemViewHolder) holder;
        introItemViewHolder.stop();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every page its own view type, so RecyclerView recycles a
        // holder only for the same page; position 2, for example, always maps to
        // UserFeedbackIntroVH.
        return position;
    }

    /**
     * Base for every page: it binds title and description from the IntroItem and supplies the
     * shared text animation that subclasses extend.
     */
    public static abstract class IntroItemViewHolder extends CViewHolder<IntroItem> {
        private TextView titleView;
        private TextView descView;

        /**
         * Read once when the holder is created; subclasses use screenHeight to start images half a
         * screen above their resting place.
         */
        int screenWidth = AndroidUtilities.getScreenWidth();
        int screenHeight = AndroidUtilities.getScreenHeight();

        /**
         * A negative offset, so the text starts 10dp above its final spot and slides down to 0
         * while fading in.
         */
        private int startTranslation = AndroidUtilities.dp(-10);

        private IntroItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            descView = (TextView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.desc);
        }

        @Override
        public void bind(IntroItem item) {
            super.bind(item);
            titleView.setText(item.title);
            descView.setText(item.description);
        }

        protected void stop() {
            titleView.clearAnimation();
            descView.clearAnimation();
        }

        /**
         * Alpha and offset are reset before starting so a replay after reattach begins from the
         * same state; the description starts 200 ms after the title, both last 500 ms, so the
         * title settles at 1000 ms and the description at 1200 ms.
         */
        protected void animate() {
            titleView.setAlpha(0);
            titleView.setTranslationY(startTranslation);
            descView.setAlpha(0);
            descView.setTranslationY(startTranslation);
            titleView.animate().alpha(1).setStartDelay(500).setDuration(500).translationY(0);
            descView.animate().alpha(1).setStartDelay(700).setDuration(500).translationY(0);
        }
    }

    /**
     * Drops the third image from above and fades the first in; only g1 to g3 are looked up from
     * the gifts layout.
     */
    private static class AwardsIntroVH extends IntroItemViewHolder {
        private ImageView giftOne;
        private ImageView giftTwo;
        private ImageView giftThree;
        private ImageView giftFour;
        private ImageView giftFive;
        AnimatorSet bounceSet;

        public static AwardsIntroVH create(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(com.soroushmehr.GhadamBeGhadam.R.layout.intro_item_gifts, parent, false);
            return new AwardsIntroVH(view);
        }

        AwardsIntroVH(View itemView) {
            super(itemView);
            giftOne = (ImageView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.g1);
            giftTwo = (ImageView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.g2);
            giftThree = (ImageView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.g3);
        }

        @Override
        protected void stop() {
            super.stop();
            giftOne.clearAnimation();
            giftTwo.clearAnimation();
            giftThree.clearAnimation();
            if (bounceSet != null)
                bounceSet.cancel();
        }

        @Override
        protected void animate() {
            super.animate();
            giftTwo.setAlpha(1);
            giftOne.setAlpha(0);
            // For example, on a 1920 px tall screen giftThree starts at -960 px and falls to 0
            // over 900 ms after a 300 ms delay, and the overshoot tension of 1.1 carries it
            // slightly past its rest point before it settles.
            giftThree.setTranslationY(-screenHeight / 2);
            giftThree.animate().translationY(0).setStartDelay(300).setDuration(900).setInterpolator(new OvershootInterpolator(1.1f));
            AndroidUtilities.dp(6);
            // giftOne fades from 0 to 1 starting at 500 ms, speeding up toward the end under the
            // accelerate interpolator.
            giftOne.animate().alpha(1).setStartDelay(500).setDuration(900).setInterpolator(new AccelerateInterpolator());
        }
    }

    /**
     * Chains fades through nested end listeners, then loops feedbackFive's fade in and out until
     * stop() clears the animating flag.
     */
    private static class UserFeedbackIntroVH extends IntroItemViewHolder {
        private ImageView feedbackOne;
        private ImageView feedbackTwo;
        private ImageView feedbackThree;
        private ImageView feedbackFour;
        private ImageView feedbackFive;
        private ImageView feedbackSix;
        AnimatorSet rainSet;
        /**
         * Read by every listener in the chain; once stop() sets it false, pending callbacks return
         * without starting the next step.
         */
        boolean animating;

        /**
         * fadeTime is the length of each fade, and duration is how long feedbackFive stays fully
         * visible between its fade in and fade out.
         */
        int fadeTime = 400;
        int duration = 400;

        public static UserFeedbackIntroVH create(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(com.soroushmehr.GhadamBeGhadam.R.layout.intro_item_forest, parent, false);
            return new UserFeedbackIntroVH(view);
        }

        UserFeedbackIntroVH(View itemView) {
            super(itemView);
            feedbackOne = (ImageView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.f1);
            feedbackTwo = (ImageView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.f2);
            feedbackThree = (ImageView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.f3);
            feedbackFour = (ImageView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.f4);
            feedbackFive = (ImageView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.f5);
            feedbackSix = (ImageView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.f6);
        }

        @Override
        protected void animate() {
            super.animate();
            animating = true;
            // A new set is made on each animate(), so listeners added to the set of an earlier run
            // are not part of this one.
            rainSet = new AnimatorSet();
            rainSet.setStartDelay(500);
            // feedbackOne rises 50dp while fading in, ending at 1000 ms (a 100 ms delay plus 900
            // ms).
            feedbackOne.setTranslationY(AndroidUtilities.dp(50));
            feedbackOne.setAlpha(0);
            feedbackTwo.setAlpha(0);
            feedbackFive.setAlpha(0);
            feedbackSix.setAlpha(0);
            feedbackOne.animate().alpha(1).translationY(0).setStartDelay(100).setInterpolator(new DecelerateInterpolator()).setDuration(900);
            // The end of feedbackTwo's fade, at 1200 ms, starts the chain: feedbackSix fades in,
            // and its end builds and starts the looping set.
            feedbackTwo.animate().alpha(1).setStartDelay(300).setDuration(900).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!animating)
                        return;
                    feedbackSix.animate().alpha(1).setStartDelay(100).setDuration(fadeTime).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (!animating)
                                return;
                            // Both animators start together, but fadeOut waits duration + fadeTime
                            // = 800 ms, so feedbackFive fades in over 0 to 400 ms, stays opaque
                            // from 400 to 800 ms and fades out from 800 to 1200 ms, giving a 1200
                            // ms cycle.
                            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(feedbackFive, "alpha", 1).setDuration(fadeTime);
                            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(feedbackFive, "alpha", 0).setDuration(fadeTime);
                            fadeOut.setStartDelay(duration + fadeTime);
                            rainSet.playTogether(fadeIn, fadeOut);
                            rainSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (!animating)
                                        return;
                                    // Later cycles drop the initial 500 ms delay, so the loop
                                    // repeats back to back.
                                    rainSet.setStartDelay(0);
                                    rainSet.start();
                                }
                            });
                            rainSet.start();
                        }
                    });
                }
            });
        }

        @Override
        protected void stop() {
            super.stop();
            // Cleared before rainSet.cancel(), because cancelling an AnimatorSet also fires
            // onAnimationEnd; with animating already false, that callback returns instead of
            // restarting the set.
            animating = false;
            feedbackOne.clearAnimation();
            feedbackTwo.clearAnimation();
            feedbackThree.clearAnimation();
            feedbackFour.clearAnimation();
            feedbackFive.clearAnimation();
            feedbackSix.clearAnimation();
            if (rainSet != null)
                rainSet.cancel();
        }
    }

    /**
     * Flashes postTwo twice after a delay, then fades it and postThree fully in and prepares a
     * blink set with random gaps.
     */
    private static class ReadPostIntroVH extends IntroItemViewHolder {
        private ImageView postOne;
        private ImageView postTwo;
        private ImageView postThree;
        private AnimatorSet blinkingSet;

        public static ReadPostIntroVH create(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(com.soroushmehr.GhadamBeGhadam.R.layout.intro_item_tools, parent, false);
            return new ReadPostIntroVH(view);
        }

        ReadPostIntroVH(View itemView) {
            super(itemView);
            postOne = (ImageView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.t1);
            postTwo = (ImageView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.t2);
            postThree = (ImageView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.t3);
        }

        @Override
        protected void stop() {
            super.stop();
            postOne.clearAnimation();
            postTwo.clearAnimation();
            postThree.clearAnimation();
            if (blinkingSet != null)
                blinkingSet.cancel();
        }

        @Override
        protected void animate() {
            super.animate();
            postOne.setAlpha(1);
            postTwo.setAlpha(0);
            postThree.setAlpha(0);
            blinkingSet = new AnimatorSet();
            blinkingSet.setStartDelay(1000);

            // Each animator gives only an end value, so it animates from postTwo's current alpha;
            // 50 ms each makes a quick flash.
            final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(postTwo, "alpha", 0).setDuration(50);
            final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(postTwo, "alpha", 1).setDuration(50);
            // The first set plays fadeIn then fadeOut after a 1000 ms delay.
            blinkingSet.playSequentially(fadeIn, fadeOut);

            // Blink a couple of times, then settle and keep blinking at random intervals
            fadeIn.addListener(new AnimatorListenerAdapter() {
                Random random = new Random();
                // Counts flashes; starting at 1 means the restart branch runs once, giving two
                // flashes before the settle branch.
                int repeatCount = 1;

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (repeatCount < 2) {
                        // The delay falls between 400 and 599 ms, since nextInt(200) returns 0 to
                        // 199.
                        blinkingSet.setStartDelay(random.nextInt(200) + 400);
                        blinkingSet.start();
                        repeatCount++;
                    } else {
                        // Listeners are removed before end(), so ending the set fires none of the
                        // earlier callbacks, and end() jumps the set to its final values.
                        fadeIn.removeAllListeners();
                        fadeOut.removeAllListeners();
                        blinkingSet.removeAllListeners();
                        blinkingSet.end();
                        postTwo.animate().alpha(1).setStartDelay(100).setDuration(200).setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The replacement set reverses the order, fading out then back in,
                                // and its fadeOut listener restarts it after 200 to 2199 ms
                                // (nextInt(2000) plus 200).
                                blinkingSet = new AnimatorSet();
                                blinkingSet.setStartDelay(1000);
                                blinkingSet.playSequentially(fadeOut, fadeIn);
                                fadeOut.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        blinkingSet.setStartDelay(random.nextInt(2000) + 200);
                                        blinkingSet.start();
                                    }
                                });
                            }
                        });
                        // postThree fades in alongside postTwo and reaches full alpha 600 ms after
                        // this point.
                        postThree.animate().alpha(1).setStartDelay(100).setDuration(500).setInterpolator(new LinearInterpolator());
                    }
                }
            });
            blinkingSet.start();
        }
    }

    /**
     * Drops two images from above with overshoot and fades a third in, then pulses that third
     * image without end.
     */
    private static class BuyMagIntroVH extends IntroItemViewHolder {
        private ImageView magOne;
        private ImageView magTwo;
        private ImageView magThree;

        public static BuyMagIntroVH create(ViewGroup parent) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(com.soroushmehr.GhadamBeGhadam.R.layout.intro_item_tehran, parent, false);
            return new BuyMagIntroVH(view);
        }

        BuyMagIntroVH(View itemView) {
            super(itemView);
            magOne = (ImageView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.t1);
            magTwo = (ImageView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.t2);
            magThree = (ImageView) itemView.findViewById(com.soroushmehr.GhadamBeGhadam.R.id.t3);
        }

        @Override
        protected void stop() {
            super.stop();
            // clearAnimation ends the view Animation on magThree, which is how the endless pulse
            // started in animate() is stopped.
            magOne.clearAnimation();
            magTwo.clearAnimation();
            magThree.clearAnimation();
        }

        @Override
        protected void animate() {
            super.animate();
            // magTwo and magOne start half a screen above; magTwo uses a 400 ms delay and 1100 ms
            // duration against magOne's 300 ms and 900 ms, so they land at 1500 ms and 1200 ms.
            magTwo.setTranslationY(-screenHeight / 2);
            magOne.setTranslationY(-screenHeight / 2);
            magThree.setAlpha(0);
            magTwo.animate().translationY(0).setStartDelay(400).setDuration(1100).setInterpolator(new OvershootInterpolator(1f));
            magOne.animate().translationY(0).setStartDelay(300).setDuration(900).setInterpolator(new OvershootInterpolator(1f));
            magThree.animate().alpha(1).setStartDelay(300).setDuration(900).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Alpha pulses between 1 and 0.7: REVERSE with INFINITE repeats makes each
                    // 2000 ms pass alternate direction, so one full dim-and-return takes 4000 ms
                    // until stop() clears it.
                    AlphaAnimation blinkAnimation = new AlphaAnimation(1, 0.7f);
                    blinkAnimation.setDuration(2000);
                    blinkAnimation.setInterpolator(new LinearInterpolator());
                    blinkAnimation.setRepeatCount(Animation.INFINITE);
                    blinkAnimation.setRepeatMode(Animation.REVERSE);
                    magThree.startAnimation(blinkAnimation);
                }
            });
        }
    }
}
