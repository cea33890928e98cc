/*
 * Home page header driven by callbacks from the hosting fragment. initView binds child views from
 * my_home_header_layout and hides the area/server and subtitle texts until role data arrives.
 * onAttached chooses between the avatar and the back button based on the page state.
 * onLoadingChanged fills the avatar, and avatarLoadingListener caches the loaded bitmap so later
 * calls can reuse it. Clicks are routed to the fragment by view id.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.CircleImageView;

public class MyHomeHeaderView extends BaseHomeHeaderView implements View.OnClickListener
{
    private View rootView;
    private CircleImageView headImage;
    private TextView areaServerText;
    private TextView subTitleText;
    private View backButton;
    private View serverLayout;
    private View shareButton;

    /**
     * The last non-null bitmap delivered by avatarLoadingListener; reused once loading ends so the
     * avatar is not fetched again.
     */
    private Bitmap loadedAvatar;
    public MyHomeHeaderView(Context context, int from, long userId, boolean showBack)
    {
        super(context, from, userId, showBack);
    }

    @Override
    public void initView(View view)
    {
        rootView = view;
        backButton = rootView.findViewById(R.id.my_home_header_back);
        serverLayout = rootView.findViewById(R.id.area_server_layout);
        // When showBack is false, the area/server row stays laid out but invisible, so surrounding
        // views keep their positions.
        if(showBack){
            serverLayout.setVisibility(View.VISIBLE);
        }else{
            serverLayout.setVisibility(View.INVISIBLE);
        }
        headImage = (CircleImageView)rootView.findViewById(R.id.app_user_headrview);
        areaServerText = (TextView)rootView.findViewById(R.id.area_server_view);
        subTitleText = (TextView)rootView.findViewById(R.id.sub_title);
        subTitleText.setVisibility(View.GONE);

        areaServerText.setOnClickListener(this);
        areaServerText.setVisibility(View.GONE);
        shareButton = rootView.findViewById(R.id.share);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onAttached()
    {
        // On entry from the bottom, the avatar replaces the back button and is clickable;
        // otherwise only the back button is shown and wired. Because the listeners are attached
        // here, onAttached must run after initView.
        if(fragment.getPageState().enterFromBottom){
            backButton.setVisibility(View.GONE);
            headImage.setVisibility(View.VISIBLE);
            headImage.setOnClickListener(this);
        }else{
            headImage.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.my_home_header_layout;
    }

    @Override
    public void onLoadingChanged(boolean show)
    {
        HomePageState state = fragment.getPageState();
        // The cached bitmap is used only when loading has finished; while loading, or before any
        // bitmap has arrived, the image is requested again.
        if(loadedAvatar != null && !show) {
            headImage.setImageBitmap(loadedAvatar);
        }else{
            AppContact contact = AppContactManager.getInstance().getAppContact(state.targetUserId);
            // Prefers the target contact's avatar URL. The stored "avatar" preference is a
            // fallback only when the page shows the user's own id; if neither applies, the image
            // is left as it was.
            if (contact != null && !TextUtils.isEmpty(contact.f_avatar))
            {
                ImageLoader.getInstance().displayImage(contact.f_avatar, headImage, ImageOptions.displayOptions,
                        avatarLoadingListener);
            }
            else if(state.targetUserId == state.selfUserId){
                String avatar = AppPrefs.getInstance().getString("avatar");
                ImageLoader.getInstance().displayImage(avatar, headImage, ImageOptions.displayOptions, avatarLoadingListener);
            }
        }
    }

    @Override
    public void onRoleLoaded(RoleModel model){
        if(model != null){
            areaServerText.setVisibility(View.VISIBLE);
            // Area and server names are joined with no separator.
            areaServerText.setText(model.f_areaName + model.f_serverName);
        }
    }

    @Override
    public void onRoleSelected(RoleModel model, int visibility)
    {
        if(model != null){
            // Only GONE and VISIBLE change the subtitle; any other visibility, or a null model,
            // leaves it untouched.
            if(visibility == View.GONE){
                subTitleText.setVisibility(View.GONE);
            }else if(visibility == View.VISIBLE){
                subTitleText.setVisibility(View.VISIBLE);
                subTitleText.setText(model.f_roleName + " | " + model.f_roleJob);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.area_server_view:
                fragment.openAccountManager();
                break;
            case R.id.app_user_headrview:
                fragment.onTabSelected();
                break;
            case R.id.my_home_header_back:
                fragment.finishHost();
                break;
            case R.id.share:
                fragment.onUrlChanged(null);
                break;
        }
    }


    private ImageLoadingListener avatarLoadingListener = new ImageLoadingListener()
    {
        @Override
        public void onLoadingStarted(String s, View view)
        {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason)
        {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap)
        {
            // Only a non-null bitmap replaces the cache; failures and cancellations leave the
            // previous bitmap in place.
            if(bitmap != null){
                loadedAvatar = bitmap;
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view)
        {

        }
    };
}
