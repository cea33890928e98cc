/*
 * Runs a falling-coin effect on a PkgFlyLayout. start adds COIN_COUNT coin ImageViews to the
 * layout, each with its own AnimatorSet that puts it at a random horizontal offset and drops it
 * again and again from just above the top to the screen height. The sets and views are kept in two
 * lists so that stop can cancel every animation and take every coin out of the layout. start calls
 * stop first, so calling it twice never stacks coins.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.utils.ImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Coins falling over a red packet just won: a few coin images drop from the top of the layout to
 * its bottom, over and over, until stopped.
 */
public class PkgFlyAnimator {
    private static final int COIN_COUNT = 8;

    private Context context;
    private PkgFlyLayout layout;
    private List<Animator> animators = new ArrayList<>();
    private List<ImageView> coins = new ArrayList<>();

    public PkgFlyAnimator(Context context, PkgFlyLayout layout) {
        this.context = context;
        this.layout = layout;
    }

    public void start() {
        stop();
        Random random = new Random();
        int size = ImageOptions.dp2px(context, 24);
        // The screen size, not the layout's, sets the coins' range, so they fall to the bottom of
        // the screen.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        for (int i = 0; i < COIN_COUNT; i++) {
            ImageView coin = new ImageView(context);
            coin.setImageResource(R.drawable.pkg_btn_selector);
            layout.addView(coin, new RelativeLayout.LayoutParams(size, size));
            coins.add(coin);
            // A zero-length animation just sets a random x in [0, width - size), which keeps the
            // coin on screen. For example, with a width of 1080 px and a size of 72 px, x falls in
            // 0..1007. Math.max keeps nextInt's bound at 1 or more on a screen narrower than a
            // coin.
            ObjectAnimator x = ObjectAnimator.ofFloat(coin, "translationX", random.nextInt(Math.max(1, width - size)));
            x.setDuration(0);
            // The fall runs from -size, fully above the top, down to height. Each fall lasts 1200
            // to 1999 ms and first starts up to 599 ms late, so the coins are staggered rather
            // than moving in step.
            ObjectAnimator fall = ObjectAnimator.ofFloat(coin, "translationY", -size, height);
            fall.setDuration(1200 + random.nextInt(800));
            fall.setStartDelay(random.nextInt(600));
            fall.setRepeatCount(ValueAnimator.INFINITE);
            fall.setInterpolator(new AccelerateInterpolator());
            AnimatorSet set = new AnimatorSet();
            set.playTogether(x, fall);
            set.start();
            animators.add(set);
        }
    }

    public void stop() {
        for (Animator animator : animators) {
            // The animations are cancelled before the views are removed, and both lists are
            // cleared so the next start begins with none.
            animator.cancel();
        }
        animators.clear();
        for (ImageView coin : coins) {
            layout.removeView(coin);
        }
        coins.clear();
    }
}
