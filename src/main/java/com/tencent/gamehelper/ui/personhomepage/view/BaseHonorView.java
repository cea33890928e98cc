/*
 * Abstract base for per-game honor views. create picks a concrete subclass from the game id and
 * page index. The constructor inflates the subclass layout from getLayoutId, using the given group
 * only for layout params, and adds it to this frame. Subclasses fill content in onBindView, and
 * the fragment arrives later through setFragment.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.view.dnfview.DNFHonorView;
import com.tencent.gamehelper.ui.personhomepage.view.nzview.NZHonorView;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaHonorView;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaHonorView2;

public abstract class BaseHonorView extends FrameLayout {

    protected HomePageBaseFragment fragment;
    protected int gameId;

    public BaseHonorView(Context context, int gameId, ViewGroup viewGroup) {
        super(context);
        this.gameId = gameId;
        View view = LayoutInflater.from(context).inflate(getLayoutId(), viewGroup, false);
        addView(view);
    }

    public abstract int getLayoutId();

    public void onBindView(View view) {

    }

    public static BaseHonorView create(Context context, int gameId, ViewGroup viewGroup) {
        return create(context, gameId, viewGroup, 1);
    }

    /**
     * Only game id 20001 consults pageIndex, choosing SmobaHonorView for 1 and SmobaHonorView2 for
     * 2; ids 10012 and 10014 map to one view each.
     */
    public static BaseHonorView create(Context context, int gameId, ViewGroup viewGroup, int pageIndex) {
        if (gameId == 20001) {
            if (pageIndex == 1) {
                return new SmobaHonorView(context, gameId, viewGroup);
            } else if (pageIndex == 2) {
                return new SmobaHonorView2(context, gameId, viewGroup);
            }
        } else if (gameId == 10012) {
            return new NZHonorView(context, gameId, viewGroup);
        } else if (gameId == 10014) {
            return new DNFHonorView(context, gameId, viewGroup);
        }
        // Unmatched ids, and 20001 with a page index other than 1 or 2, return null, so callers
        // must check the result.
        return null;
    }

    public void setFragment(HomePageBaseFragment fragment) {
        this.fragment = fragment;
    }
}
