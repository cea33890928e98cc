/*
 * Shows a full-screen popup with an equipment name and a remotely loaded attribute image over a
 * dimmed backdrop. The constructor inflates the detail layout and wraps it in a tappable container
 * inside a PopupWindow. It then binds the name and starts the image load. show and dismiss act
 * only once that window exists. The image listener sizes the image view from the bitmap's aspect
 * ratio and may reveal a bottom layout, which the scroll listener then hides at the scroll end. A
 * failed load swaps in an empty-state background and sends a stat report.
 */
package com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.utils.ImageOptions;

public class EquipDetailPopup {
    private static final String LOG_TAG = "devuser|" + EquipDetailPopup.class.getSimpleName();
    private PopupWindow popupWindow;

    private View anchorView;

    /**
     * An empty url returns before anything is built, so popupWindow stays null and later show or
     * dismiss calls do nothing.
     */
    public EquipDetailPopup(Context ctx, View anchor, final int postion, final String name, String url) {
        if (TextUtils.isEmpty(url)) {
            TLog.e(LOG_TAG, "url is empty");
            return;
        }
        TLog.d(LOG_TAG, "equip popu window, name =" + name + " url=" + url);
        // Kept both as the parent for showAtLocation and as the Context source inside the image
        // callback, which runs after the constructor has returned.
        this.anchorView = anchor;
        //dnf装备详情UI
        View popupContentView = LayoutInflater.from(ctx).inflate(R.layout.layout_dnf_equip_detail_pop, null);

        initPopupWindow(ctx, popupContentView);

        fillEquipDetail(popupContentView, postion, name, url);
    }

    private void initPopupWindow(Context ctx, View contentView) {
        RelativeLayout foregroundContainer = (RelativeLayout) LayoutInflater.from(ctx).inflate(R.layout.popup_dnf_equip, null);
        // An alpha of 0x4d is about 30 percent opacity, giving a dimmed black backdrop behind the
        // detail card.
        foregroundContainer.setBackgroundColor(0x4d000000);//BACKGROUND
        foregroundContainer.addView(contentView);
        // Taps anywhere on the container, including the dim area, close the popup.
        foregroundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The window spans the whole parent so the backdrop fills it and catches taps around the
        // card.
        popupWindow = new PopupWindow(foregroundContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void fillEquipDetail(View contentView, final int postion, final String name, String url) {
        ((TextView) contentView.findViewById(R.id.tv_name)).setText(name);
        final FrameLayout bottomLayout = (FrameLayout) contentView.findViewById(R.id.fl_bottom);
        final TextView loadingView = (TextView) contentView.findViewById(R.id.tv_loading);

        final ScrollBottomScrollView picScroll = (ScrollBottomScrollView) contentView.findViewById(R.id.sv_pic);
        ImageView attrImage = (ImageView) contentView.findViewById(R.id.iv_attr);
        ImageLoader.getInstance().displayImage(url, attrImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadingView.setVisibility(View.INVISIBLE);
                picScroll.setBackgroundResource(R.drawable.dnf_equip_popu_empty);
                StatReporter.report(postion, name, 2);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingView.setVisibility(View.INVISIBLE);
                // The loading text is already hidden; a null bitmap leaves the image view at its
                // layout height.
                if (loadedImage == null) {
                    return;
                }
                // Casting to float before dividing keeps the ratio from truncating in integer
                // division; e.g. a bitmap 400 wide and 800 tall gives 2.0, so the view becomes
                // twice the px value of 202dp tall.
                float picHeight = (float) loadedImage.getHeight() / loadedImage.getWidth() * ImageOptions.dip2px(anchorView.getContext(), 202);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = (int) picHeight;
                view.setLayoutParams(lp);

                // With that 2.0 ratio the height is 404dp in px, past the 350dp limit, so the
                // bottom layout is shown.
                if (picHeight > ImageOptions.dip2px(anchorView.getContext(), 350)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        picScroll.setScrollListener(new ScrollBottomScrollView.ScrollListener() {
            @Override
            public void onScrollBottom(boolean isBottom) {
                // Reaching the bottom hides the bottom layout; scrolling back up shows it again.
                if (isBottom) {
                    bottomLayout.setVisibility(View.INVISIBLE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void show() {
        if (popupWindow != null) {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }


    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
