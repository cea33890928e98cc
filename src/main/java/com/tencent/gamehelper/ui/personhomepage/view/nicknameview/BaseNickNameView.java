/*
 * Fills the nickname header of a personal home page: avatar, nickname with an optional remark, sex
 * tag, level, follower count and visit counts. The constructor inflates the layout named by the
 * subclass's getLayoutId and passes it to bindViews, where subclasses must assign the protected
 * view fields. bindData stores a HomePageState, then refresh calls setSelectedFlag, which reads
 * the cached contact for the target user and writes it into those views. The loaded avatar bitmap
 * is cached, so later refreshes reuse it instead of reloading. Clicks open other activities for
 * the target user, and static factories choose a subclass from a game type number.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nicknameview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.PrivateInfoActivity;
import com.tencent.gamehelper.ui.personhomepage.RemarkActivity;
import com.tencent.gamehelper.ui.personhomepage.VisitHistoryActivity;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenter2;
import com.tencent.gamehelper.utils.ImageOptions;

import org.json.JSONArray;

/**
 * 个人主页的Nickname位置
 */


public abstract class BaseNickNameView extends FrameLayout implements View.OnClickListener, HomePageBaseFragment.ViewCallback{
    /**
     * Kept so the click handlers can start activities; it is set before bindViews runs.
     */
    protected Context context;
    //头像
    protected ImageView avatarView;
    //昵称
    protected TextView nickNameView;
    /**
     * Raw nickname without the remark, kept so onKeywordSet can rebuild the displayed text
     * whenever the remark changes.
     */
    protected String  nickName;
    //取到的头像
    protected Bitmap avatarBitmap;
    //头像数
    protected TextView avatarNumView;
    //性别标签
    protected View sexTagView;
    //用户等级
    protected TextView levelView;
    //备注
    protected ImageView remarkView;
    //外部设置的监听
    protected HomePagePresenter2 listener;
    //首页状态数据
    protected HomePageState homePageData;


    //关注 浏览数据
    protected TextView followedNumView;
    protected TextView todayNumView;
    protected TextView totalNumView;

    //关注 浏览布局
    protected View followedLayout;
    protected View todayNumLayout;
    protected View totalNumLayout;


    /**
     * Only completion is handled: a non-null bitmap is cached in avatarBitmap so later non-init
     * refreshes set it directly. A failed or cancelled load leaves the previous cached bitmap
     * untouched.
     */
    private ImageLoadingListener imageListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if (bitmap != null) {
                avatarBitmap = bitmap;
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    /**
     * The layout is inflated with root only for layout params (attachToRoot false) and then added
     * to this FrameLayout; root may be null, as createView passes. getLayoutId and bindViews run
     * inside this super constructor, before any subclass field initializers, so their overrides
     * must not rely on subclass fields.
     */
    public BaseNickNameView(Context context, ViewGroup root) {
        super(context);
        this.context = context;
        int xmlId = getLayoutId();
        View view = LayoutInflater.from(context).inflate(xmlId, root, false);
        addView(view);
        bindViews(view);
    }

    public abstract int getLayoutId();

    /**
     * Default hook does nothing; subclasses may override it.
     */
    public void onInflated(View view) {
        //DO NOTHING
    }
    //查找子view并绑定点击事件
    protected abstract void bindViews(View view);
    //返回昵称布局的高度
    @Override
    public abstract float getProgress();

    public void setListener(HomePagePresenter2 listener){
        this.listener = listener;
    }

    public Bitmap getAvatarBitmap() {
        return avatarBitmap;
    }

    /**
     * A non-null bitmap set here is shown by the next setSelectedFlag(false) instead of loading
     * the avatar URL.
     */
    public void setAvatarBitmap(Bitmap avatarBitmap) {
        this.avatarBitmap = avatarBitmap;
    }

    /**
     * 绑定显示首页数据到view
     */
    public void bindData(HomePageState data) {
        // A null argument is ignored and the previous state kept. homePageData must be set through
        // here before refresh, setSelectedFlag or onClick, since they read its fields without a
        // null check.
        if(data != null){
            this.homePageData = data;
            refresh();
        }
    }

    /**
     * Passes false so an already cached avatar bitmap is reused rather than reloaded.
     */
    public void refresh() {
        setSelectedFlag(false);
    }


    @Override
    public void setSelectedFlag(boolean fromInit) {
        // Nothing is drawn unless both ids are non-negative; the contact comes from the cached
        // contact manager, and when it is missing only the avatar count is set, to 1.
        if(homePageData.targetUserId >= 0 && homePageData.selfUserId >= 0){
            AppContact appContact = AppContactManager.getInstance().getAppContact(homePageData.targetUserId);
            if(appContact != null){
                // The contact nickname is used when it is non-empty or when viewing another user;
                // its remark is then applied through onKeywordSet, which writes the text. Only
                // when viewing oneself with an empty contact nickname does it fall back to the
                // nickname saved in prefs, without any remark.
                if(!TextUtils.isEmpty(appContact.f_nickname) || homePageData.targetUserId != homePageData.selfUserId) {
                    nickName = appContact.f_nickname;
                    String remarkName = RemarkManager.getInstance().getRemarkByUserId(appContact.f_userId);
                    onKeywordSet(remarkName);
                } else {
                    String nickname = AppPrefs.getInstance().getString("nickname");
                    nickNameView.setText(nickname);
                    nickName = nickname;
                }

                // The remark button is shown and clickable only on another user's page.
                if(homePageData.targetUserId == homePageData.selfUserId){
                    remarkView.setVisibility(GONE);
                }else{
                    remarkView.setVisibility(VISIBLE);
                    remarkView.setOnClickListener(this);
                }

                // Loads from a URL when no bitmap is cached or on init. The contact's avatar URL
                // is preferred; for one's own page an empty URL falls back to the prefs avatar,
                // while another user with an empty URL gets no load at all.
                if(avatarBitmap == null || fromInit){
                    if(!TextUtils.isEmpty(appContact.f_avatar)) {
                        ImageLoader.getInstance().displayImage(appContact.f_avatar, avatarView, ImageOptions.defaultOptions, imageListener);
                    } else if(homePageData.targetUserId == homePageData.selfUserId){
                        String avatar = AppPrefs.getInstance().getString("avatar");
                        ImageLoader.getInstance().displayImage(avatar, avatarView, ImageOptions.defaultOptions, imageListener);
                    }
                } else{
                    avatarView.setImageBitmap(avatarBitmap);
                }
                // Subclasses may leave avatarNumView null, which skips the count. The count is at
                // least 1: an empty array shows 1, an array of 3 shows 3; a null array leaves the
                // text unchanged.
                if(avatarNumView != null){
                    JSONArray avatars = AppContactManager.getInstance().getAppContactAvatars(homePageData.targetUserId);
                    if(avatars != null){
                        int num = avatars.length() > 0 ? avatars.length() : 1;
                        avatarNumView.setText(AppInitializer.getInstance().getContext().getString(R.string.avatar_num,num));
                    }
                }

                //粉丝
                followedNumView.setText(""+appContact.f_followed);
                //浏览数
                todayNumView.setText(""+appContact.f_todayNum);
                // String concatenation turns each count into display text.
                totalNumView.setText(""+appContact.f_totalNum);

                // Sex and level may hide their views when the values are missing.
                updateSexTag(appContact.f_sex);
                updateLevel(appContact.f_userLevel);

            }else if(avatarNumView != null){
                avatarNumView.setText(AppInitializer.getInstance().getContext().getString(R.string.avatar_num,1));
            }
        }
    }

    @Override
    public void onKeywordSet(String keyword) {
        // With remark "Ann" and nickname "Bob" the view shows "Ann(Bob)"; with an empty or null
        // remark it shows "Bob".
        if(nickNameView != null) {
            String nickName = !TextUtils.isEmpty(keyword) ?
              keyword + "(" + this.nickName + ")" :
              this.nickName;
            nickNameView.setText(nickName);
        }
    }

    /**
     * Code 1 shows the male drawable and 2 the female one; any other value hides the tag.
     */
    protected void updateSexTag(int sex) {
        switch (sex){
            case 1: //男
                sexTagView.setVisibility(VISIBLE);
                sexTagView.setBackgroundResource(R.drawable.contact_male);
                break;
            case 2: //女
                sexTagView.setVisibility(VISIBLE);
                sexTagView.setBackgroundResource(R.drawable.contact_female);
                break;
            default:
                sexTagView.setVisibility(GONE);
                break;
        }
    }

    /**
     * An empty or null level hides the view. Otherwise the left padding shrinks as the text grows:
     * 1 character gets 16dp, 2 characters 14dp, 3 or more 12dp. A monospace span over the whole
     * string keeps digit widths even.
     */
    protected void updateLevel(String level) {
        if(TextUtils.isEmpty(level)){
            levelView.setVisibility(GONE);
        }else{
            levelView.setVisibility(VISIBLE);
            int levelLength = level.length();
            int leftPadding;
            if(levelLength == 1){
                leftPadding = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(),16);
            }else if(levelLength == 2){
                leftPadding = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(),14);
            }else{
                leftPadding = ImageOptions.dpToPx(AppInitializer.getInstance().getContext(),12);
            }
            levelView.setPadding(leftPadding,0,0,0);
            SpannableString spannable = new SpannableString(level);
            spannable.setSpan(new TypefaceSpan("monospace"),0, levelLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            levelView.setText(spannable);
        }
    }


    /**
     * 根据游戏类型创建对应的昵称view
     */
    public static BaseNickNameView createView(Context context, int currentType) {
        // Passes no parent and variant 1, so this path never returns a SmobaNickNameView.
        return createViewInGroup(context, null, currentType, 1);
    }

    /**
     * Type 20003 always gives CFMNickNameView. Type 20001 gives SmobaNickNameView only when
     * variant is 2. Every other combination gives CommonNickNameView.
     */
    public static BaseNickNameView createViewInGroup(Context context, ViewGroup group, int currentType, int variant) {
        if (currentType == 20003) {
            return new CFMNickNameView(context, group);
        } else if(variant == 2 && currentType == 20001) {
            return new SmobaNickNameView(context, group);
        } else {
            return new CommonNickNameView(context, group);
        }
    }

    /**
     * Checks only CFMNickNameView for type 20003 and CommonNickNameView otherwise. Since
     * SmobaNickNameView extends this class rather than CommonNickNameView, a Smoba view returns
     * false for every type.
     */
    public static boolean isMatchingType(BaseNickNameView view, int currentType) {
        if(view == null) {
            return false;
        } else {
            if (currentType == 20003) {
                return view instanceof CFMNickNameView;
            } else {
                return view instanceof CommonNickNameView;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The avatar opens private info on one's own page and the avatar preview from index 0 on
        // another user's page. The followers layout opens the history with 0, while today's and
        // total visit layouts both pass 1.
        int viewId = view.getId();
        switch (viewId) {
            case R.id.home_page_avatar:
                if (homePageData.targetUserId == homePageData.selfUserId) {
                    openPrivateInfo();
                } else {
                    openAvatarPreview(0);
                }
                break;
            case R.id.remark:
                RemarkActivity.startUserRemark(context, homePageData.targetUserId);
                break;
            case R.id.followed_layout:
                openVisitHistory(0);
                break;
            case R.id.today_num_layout:
                openVisitHistory(1);
                break;
            case R.id.total_num_layout:
                openVisitHistory(1);
                break;
            default:
                break;
        }
    }

    /**
     * 跳入私密信息页面
     */
    private void openPrivateInfo(){
        Intent intent = new Intent(context, PrivateInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳入头像预览页面
     * @param position 预览起始的头像位置
     */
    private void openAvatarPreview(int position) {
        // The user id goes in as a string here, while openVisitHistory puts the raw value.
        Intent i = new Intent(context, HeadPagerActivity.class);
        i.putExtra("IMG_PREVIEW_TYPE", 1);
        i.putExtra("IMG_PREVIEW_INDEX", position);
        i.putExtra("userId",""+homePageData.targetUserId);
        context.startActivity(i);
    }

    /**
     * 跳入关注详情
     * @param followedOrVisited 是用来进入关注还是来访 0为关注
     */
    private void openVisitHistory(int followedOrVisited){
        // 0 opens the followers list and 1 the visitors list; the target user and game id go with
        // it.
        Intent intent = new Intent(context, VisitHistoryActivity.class);
        intent.putExtra("followed_or_visited",followedOrVisited);
        intent.putExtra("userId",homePageData.targetUserId);
        intent.putExtra("gameId",homePageData.gameId);
        context.startActivity(intent);
    }
}
