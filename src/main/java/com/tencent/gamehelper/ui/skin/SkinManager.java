/*
 * Skins already-inflated Android views for a game by looking up resources whose names end in "_"
 * plus the game id, and falls back to the unsuffixed base resource when no such override exists.
 * applySkin picks the game (an explicit id or the account's current game) and uses a skin_config
 * string resource to decide whether that game has a skin at all. It then dispatches on the layout
 * id to a helper that finds known child views and sets their backgrounds, text colors, images,
 * strings or refresh-circle colors. Title-bar and slide-menu helpers compare the previous game's
 * resource with the current one and cross-fade two stacked views when they differ. The static
 * context, resources and package name are filled in by the singleton's constructor and are read by
 * every lookup.
 */
package com.tencent.gamehelper.ui.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

public class SkinManager {

    /**
     * Static, but assigned only in the private constructor. That constructor runs when getInstance
     * first touches InstanceHolder. Every method here is an instance method, so these fields are
     * set before any lookup reads them.
     */
    private static Context context;
    private static Resources resources;
    private static String packageName;

    private SkinManager(){
        // AppInitializer must already hold a context when getInstance is first called. Otherwise
        // the next line throws during holder class initialization.
        context = AppInitializer.getInstance().getContext();
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    public static SkinManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initializes InstanceHolder on its first use, inside getInstance. So
     * the constructor runs lazily and only once, and class-initialization locking keeps it to a
     * single instance across threads.
     */
    private static class InstanceHolder{
        private static SkinManager INSTANCE = new SkinManager();
    }

    /**
     * Convenience overload: not a role card, no previous game (so no fade), and gameId -1, which
     * resolves to the current game.
     */
    public void applySkin(int layoutId, View view){
        applySkin(layoutId,view,false);
    }

    public void applySkin(int layoutId,View view,boolean isRoleCard){
        applySkin(layoutId,view,isRoleCard,null,-1);
    }

    /**
     * Passes gameId -1 so the current game is skinned, while previousGame still controls whether
     * title bars and slide menus fade.
     */
    public void applySkin(int layoutId, View view, boolean isRoleCard, GameItem[] previousGame){
        applySkin(layoutId,view,isRoleCard,previousGame,-1);
    }

    /**
     *
     * @param layoutId  layout的ID
     * @param view  view
     * @param previousGame 上一个游戏，与当前皮肤不同时背景渐变切换
     * @param gameId 游戏ID，小于等于0时使用当前游戏
     */
    public void applySkin(int layoutId, View view, boolean isRoleCard, GameItem[] previousGame, int gameId){
        // Only NullPointerException is swallowed, for example from a child id that the given view
        // does not contain. Other exceptions thrown by the helpers, such as a failed cast or a
        // missing resource, still reach the caller.
        try {
            int previousGameId=0;
            // A current game is required even when an explicit gameId is passed; without one the
            // call returns before anything else is read.
            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            if(gameItem == null || view == null){
                return;
            }
            // gameId <= 0 means "use the current game". With no current game or a null view,
            // nothing is skinned.
            if(gameId<=0){
                gameId = gameItem.f_gameId;
            }
            // Example: for gameId 12 this looks up a string named "skin_config12", with no
            // underscore, unlike findResourceId. getIdentifier returns 0 when the name is absent,
            // which makes _default true and sends every helper to base resources. Only the
            // string's existence matters; its text is never read.
            boolean _default = resources.getIdentifier("skin_config"+gameId,"string",context.getPackageName()) > 0 ? false : true;
            // Only previousGame[0] is read, so a non-null array needs at least one element. A null
            // array or a null first element gives previousGameId 0, which turns off the background
            // fade.
            if(previousGame!=null){
                previousGameId = previousGame[0]!=null?previousGame[0].f_gameId:0;
            }
            // Case labels must be compile-time constants, so each R.layout id here has to be a
            // final constant. A layout id not listed falls through the switch and leaves the view
            // untouched.
            switch (layoutId) {
                case R.layout.main_drawer:
                    applyMainTabs(gameId, view,_default);
                    break;
                case R.layout.fan_list_layout:
                    applyFanList(gameId, view,_default);
                    break;
                case R.layout.fragment_role_card:
                    // Only the helpers that draw a title bar or slide-menu background receive
                    // previousGameId; the others ignore the previous game entirely.
                    applyRoleCard(gameId, view,_default,previousGameId);
                    break;
                case R.layout.toolbox_layout:
                    applyToolboxLayout(gameId, view,_default,isRoleCard);
                    break;
                case R.layout.fragment_information:
                    applyInformationFragment(gameId, view,_default,previousGameId);
                    break;
                case R.layout.information_detail:
                    applyInformationDetail(gameId, view,_default);
                    break;
                case R.layout.role_attribute_layout:
                    applyRoleAttrLayout(gameId, view,_default);
                    break;
                case R.layout.session_layout:
                    applySession(gameId, view,_default);
                    break;
                case R.layout.slide_menu_content:
                    applySlideMenuContent(gameId, view,_default,previousGameId);
                    break;
                case R.layout.fragment_message:
                    applyMessageFragment(gameId, view,_default,previousGameId);
                    break;
                case R.layout.visit_history_layout:
                    applyVisitHistory(gameId, view,_default);
                    break;
                case R.layout.contact_list_layout:
                    applyContactEmpty(gameId, view,_default);
                    break;
                case R.layout.my_home_page:
                    applyMyHomePage(gameId, view,_default);
                    break;
                case R.layout.my_home_page_v2:
                    applyMyHomePageV2(gameId, view,_default);
                    break;
                case R.layout.loading:
                    applyLoading(gameId, view,_default);
                    break;
                case R.layout.main_function_item:
                    applyMainFunctionItem(gameId, view,_default);
                    break;
                case R.layout.activity_information_comment:
                    applyInformationComment(gameId, view,_default);
                    break;
                case R.layout.information:
                    applyInformation(gameId, view,_default);
                    break;
                case R.layout.columninfo_layout:
                    applyColumnInfo(gameId, view,_default);
                    break;
                case R.layout.webview_main:
                    applyWebView(gameId, view, _default,previousGameId);
                    break;
                case R.layout.slide_menu_drawer:
                    applySlideMenuDrawer(gameId, view, _default,previousGameId);
                    break;
                case R.layout.slide_menu_left_drawer:
                    applySlideMenuLeftDrawer(gameId, view, _default,previousGameId);
                    break;
                case R.layout.xuanwu_fragment_layout:
                    applyXuanwuFragment(gameId, view,_default,previousGameId);
                    break;
                case R.layout.activity_private_info:
                    applyPrivateInfo(gameId, view, _default);
                    break;
                case R.layout.home_page_empty_view:
                    applyHomePageEmptyLogo(gameId, view,_default);
                    break;
                case R.layout.popup_windows:
                    applyPopupWindows(gameId, view,_default);
                    break;
            }
        }catch (NullPointerException e){

        }
    }

    /**
     * Sets the empty-state logo as the view's background, not its image source. It uses the
     * per-game home_page_empty_logo drawable when present, otherwise the base one.
     */
    private void applyHomePageEmptyLogo(int gameId, View view,boolean _default) {
        // Any Exception is swallowed here, so a missing logo view leaves the rest of the call
        // unaffected and never reaches applySkin's narrower catch.
        try {
            ImageView logo = (ImageView) view.findViewById(R.id.logo);

            if (_default) {
                logo.setBackgroundResource(R.drawable.home_page_empty_logo);
            } else {
                int i = findResourceId("home_page_empty_logo", gameId, "drawable");
                if (i > 0) {
                    logo.setBackgroundResource(i);
                } else {
                    logo.setBackgroundResource(R.drawable.home_page_empty_logo);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Draws the empty-contacts logo as the top compound drawable of the text view. The drawable is
     * chosen by the same per-game-then-base rule as the home-page empty logo.
     */
    private void applyContactEmpty(int gameId, View view,boolean _default) {
        try {
            TextView contactEmptyView = (TextView) view.findViewById(R.id.contact_empty_view);
            // getCompoundDrawables returns left, top, right, bottom. Each branch passes elements
            // 0, 2 and 3 back unchanged, so only the top drawable is replaced.
            Drawable[] drawables = contactEmptyView.getCompoundDrawables();

            if (_default) {
                Drawable top = AppInitializer.getInstance().getContext().getResources().getDrawable(R.drawable.home_page_empty_logo);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());//必须设置图片大小，否则不显示
                contactEmptyView.setCompoundDrawables(drawables[0], top, drawables[2], drawables[3]);
            } else {
                int i = findResourceId("home_page_empty_logo", gameId, "drawable");
                if (i > 0) {
                    Drawable top = AppInitializer.getInstance().getContext().getResources().getDrawable(i);
                    top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());//必须设置图片大小，否则不显示
                    contactEmptyView.setCompoundDrawables(drawables[0], top, drawables[2], drawables[3]);
                } else {
                    Drawable top = AppInitializer.getInstance().getContext().getResources().getDrawable(R.drawable.home_page_empty_logo);
                    top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());//必须设置图片大小，否则不显示
                    contactEmptyView.setCompoundDrawables(drawables[0], top, drawables[2], drawables[3]);
                }
            }
        }catch (Throwable e){

        }
    }

    /**
     * In the default skin only the refresh colors and the divider are touched. The buttons' colors
     * and backgrounds and the bottom bar's height keep whatever they already had.
     */
    private void applyRoleAttrLayout(int gameId, View view,boolean _default){
        SwipeRefreshLayout mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        Button mainHomeLayout = (Button) view.findViewById(R.id.main_home_layout);
        Button sendMsgLayout = (Button) view.findViewById(R.id.send_msg_layout);
        Button removeBlacklistBtn = (Button) view.findViewById(R.id.remove_blacklist_btn);
        Button shareAppBtn = (Button) view.findViewById(R.id.share_app_btn);
        View grayDivider = view.findViewById(R.id.gray_divider);
        View bottomLayout = view.findViewById(R.id.bottom_layout);

        if(_default){
            mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
            grayDivider.setVisibility(View.GONE);
        }else{
            int i = findResourceId("information_refresh_circle", gameId,"color");
            if(i != 0){
                mSwipeLayout.setColorSchemeResources(i);
            }else{
                mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
            }

            // Text colors are loaded as ColorStateLists, so the per-game or base color resource
            // may hold a selector with per-state colors.
            int color = findResourceId("role_attr_main_home_layout_text_color", gameId, "color");
            if(color != 0){
                mainHomeLayout.setTextColor(resources.getColorStateList(color));
            }else{
                mainHomeLayout.setTextColor(resources.getColorStateList(R.color.role_attr_main_home_layout_text_color));
            }

            // The per-game override is looked up as a "color" resource, while the fallback is a
            // drawable. setBackgroundResource accepts either kind of id, so both paths work.
            int bg = findResourceId("role_attr_main_home_layout_bg", gameId, "color");
            if(bg != 0){
                mainHomeLayout.setBackgroundResource(bg);
            }else{
                mainHomeLayout.setBackgroundResource(R.drawable.role_attr_main_home_layout_bg);
            }

            int sendMsgColor = findResourceId("role_attr_send_msg_layout_text", gameId, "color");
            if(sendMsgColor != 0){
                sendMsgLayout.setTextColor(resources.getColorStateList(sendMsgColor));
            }else{
                sendMsgLayout.setTextColor(resources.getColorStateList(R.color.role_attr_send_msg_layout_text));
            }

            int sendMsgBg = findResourceId("role_attr_send_msg_layout_bg", gameId, "color");
            if(sendMsgBg != 0){
                sendMsgLayout.setBackgroundResource(sendMsgBg);
            }else{
                sendMsgLayout.setBackgroundResource(R.drawable.role_attr_send_msg_layout_bg);
            }

            int removeBlacklistBtnBg = findResourceId("role_attr_remove_blacklist_btn_bg", gameId, "color");
            if(removeBlacklistBtnBg != 0){
                removeBlacklistBtn.setBackgroundResource(removeBlacklistBtnBg);
            }else{
                removeBlacklistBtn.setBackgroundResource(R.drawable.role_attr_remove_blacklist_btn_bg);
            }

            int shareAppBtnBg = findResourceId("role_attr_share_app_btn_bg", gameId, "color");
            if(shareAppBtnBg != 0){
                shareAppBtn.setBackgroundResource(shareAppBtnBg);
            }else{
                shareAppBtn.setBackgroundResource(R.drawable.role_attr_share_app_btn_bg);
            }

            // Presence flag: the divider is shown only if a string resource named
            // "role_attr_bottom_bar_have_divider_<gameId>" exists. Its text is ignored, and the
            // same holds in the default skin, which always hides it.
            i = findResourceId("role_attr_bottom_bar_have_divider", gameId, "string");
            if(i != 0){
                grayDivider.setVisibility(View.VISIBLE);
            }else{
                grayDivider.setVisibility(View.GONE);
            }

            // The per-game dimen is converted to whole pixels by getDimensionPixelSize, otherwise
            // bottom_layout_height is used. getLayoutParams is non-null only once bottom_layout
            // has params from its parent layout, which inflation supplies.
            i = findResourceId("role_attr_bottom_bar_height", gameId, "dimen");
            if(i != 0){
                ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
                params.height = AppInitializer.getInstance().getContext().getResources().getDimensionPixelSize(i);
                bottomLayout.setLayoutParams(params);
            }else{
                ViewGroup.LayoutParams params = bottomLayout.getLayoutParams();
                Context context = AppInitializer.getInstance().getContext();
                params.height = context.getResources().getDimensionPixelSize(R.dimen.bottom_layout_height);
                bottomLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Shared refresh-color rule also used by several helpers below. The default skin gets the base
     * information_refresh_circle color. A skinned game gets "information_refresh_circle_<gameId>"
     * when it exists, otherwise the base color.
     */
    private void applyVisitHistory(int gameId, View view,boolean _default){
        SwipeRefreshLayout mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        if(_default){
            mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
        }else{
            int i = findResourceId("information_refresh_circle", gameId,"color");
            if(i != 0){
                mSwipeLayout.setColorSchemeResources(i);
            }else{
                mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
            }
        }
    }

    private void applyFanList(int gameId, View view,boolean _default){
        SwipeRefreshLayout mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        if(_default){
            mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
        }else{
            int i = findResourceId("information_refresh_circle", gameId,"color");
            if(i != 0){
                mSwipeLayout.setColorSchemeResources(i);
            }else{
                mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
            }
        }
    }

    /**
     * The _default flag is not consulted here. The contact tab name comes from
     * "contact_tab_name_<gameId>" whenever that string exists, even for a game without a
     * skin_config.
     */
    private void applySession(int gameId, View view,boolean _default){
        Button button = (Button) view.findViewById(R.id.tgt_session_btn_contact_management);
        TextView textView = (TextView) view.findViewById(R.id.tv_no_session_tips);

        int i = findResourceId("contact_tab_name", gameId,"string");

        String defaultValue = context.getString(R.string.contact_tab_name);
        String contactTabName = defaultValue;
        // The current-game check is repeated here; when it fails, or no per-game string exists,
        // the base contact_tab_name text is used.
        if((AccountMgr.getInstance().getCurrentGameInfo() != null) && (i != 0)){
            contactTabName = resources.getString(i);
            // A per-game string that resolves to null or empty also falls back, so the formatted
            // messages never get a blank tab name.
            if(contactTabName == null || TextUtils.isEmpty(contactTabName)){
                contactTabName = defaultValue;
            }
        }

        // The tab name is passed as a format argument to both strings, so the tip text and the
        // button label always name the same tab.
        textView.setText(resources.getString(R.string.chat_go_contact_tips, contactTabName));
        button.setText(resources.getString(R.string.chat_go_contact, contactTabName));
    }

    /**
     *
     * @param gameId 游戏ID
     * @param view 需要换肤的View
     * @param _default 是否使用默认皮肤
     */
    private void applyMainTabs(int gameId, View view ,boolean _default){
        // Every child of main_tab is cast to RadioButton, so the group must contain only radio
        // buttons; any other child would throw ClassCastException, which applySkin does not catch.
        RadioGroup group = (RadioGroup) view.findViewById(R.id.main_tab);
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RadioButton radioButton = (RadioButton) group.getChildAt(i);
            if(_default){
                radioButton.setBackgroundResource(R.drawable.main_bottom_btn_bg);
                radioButton.setTextColor(resources.getColorStateList(R.color.base_tab_text_selector));
            }else{
                // Both lookups depend only on gameId, so they return the same ids on every pass of
                // the loop; each tab gets identical styling.
                int i1 = findResourceId("main_bottom_btn_bg", gameId, "drawable");
                if (i1 != 0) {
                    radioButton.setBackgroundResource(i1);
                } else {
                    radioButton.setBackgroundResource(R.drawable.main_bottom_btn_bg);
                }

                int i2 = findResourceId("base_tab_text_selector", gameId, "color");
                if (i2 != 0) {
                    radioButton.setTextColor(resources.getColorStateList(i2));
                } else {
                    radioButton.setTextColor(resources.getColorStateList(R.color.base_tab_text_selector));
                }
            }
        }

        // The bar's own background is set after the loop and follows the same per-game-then-base
        // rule, using a color resource.
        if(_default){
            group.setBackgroundResource(R.color.base_main_bottom_tab_bg);
        }else{
            int i = findResourceId("base_main_bottom_tab_bg", gameId, "color");
            if (i != 0) {
                group.setBackgroundResource(i);
            } else {
                group.setBackgroundResource(R.color.base_main_bottom_tab_bg);
            }
        }
    }

    /**
     * previousGameId is the previous game's id and is used only to decide whether to fade the
     * title bar.
     */
    private void applyRoleCard(int gameId, View view, boolean _default, int previousGameId){
        applyTitleBar(gameId,previousGameId, view,_default);
    }


    private void applyPopupWindows(int gameId, View view,boolean _default){

    }


    /**
     * isRoleCard chooses between two sets of views: the role card's name, server and level fields,
     * or the scanner header shown without a role. In the default skin both modes also reset the
     * backgrounds of their views.
     */
    private void applyToolboxLayout(int gameId, View contentView,boolean _default, boolean isRoleCard){
        if(_default){
            // One base text color is read once and applied to every text view in the chosen set.
            int color = resources.getColor(R.color.toolbox_rolecard_sacnner_text);
            if(isRoleCard){
                View ivServer = contentView.findViewById(R.id.tgt_myrole_iv_server);
                ivServer.setBackgroundResource(R.drawable.home_myroel_server_shape);

                View ivClub = contentView.findViewById(R.id.iv_club);
                // These null checks make the club icon, the level badge, the level text and the
                // official-position text optional in the default role-card layout. The other views
                // must be present.
                if(ivClub != null){
                    ivClub.setBackgroundResource(R.drawable.home_myroel_shape);
                }

                TextView tgt_myrole_tv_role_name = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_role_name);
                tgt_myrole_tv_role_name.setTextColor(color);

                TextView tgt_myrole_tv_server = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_server);
                tgt_myrole_tv_server.setTextColor(color);

                TextView tgt_myrole_iv_level = (TextView) contentView.findViewById(R.id.tgt_myrole_iv_level);
                if(tgt_myrole_iv_level != null){
                    tgt_myrole_iv_level.setBackgroundResource(R.drawable.home_myroel_shape);
                }

                TextView tgt_myrole_tv_level = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_level);
                if(tgt_myrole_tv_level != null){
                    tgt_myrole_tv_level.setTextColor(color);
                }

                TextView tgt_myrole_tv_career = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_career);
                tgt_myrole_tv_career.setTextColor(color);

                TextView tgt_myrole_tv_bangpai = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_bangpai);
                tgt_myrole_tv_bangpai.setTextColor(color);

                TextView tgt_myrole_tv_officialPosName = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_officialPosName);
                if(tgt_myrole_tv_officialPosName != null){
                    tgt_myrole_tv_officialPosName.setTextColor(color);
                }
            }else{
                // Each findViewById result is used directly, so the non-role-card layout must
                // contain every one of these ids.
                contentView.findViewById(R.id.tgt_id_toolbox_scanner).setBackgroundResource(R.color.toolbox_rolecard_scanner_bg);
                contentView.findViewById(R.id.tgt_toolbox_rolecard_view).setBackgroundResource(R.color.toolbox_rolecard_scanner_bg);
                ImageView scannerIv = (ImageView) contentView.findViewById(R.id.tgt_toolbox_iv_scanner);
                scannerIv.setImageResource(R.drawable.toolbox_scanner_img);
                contentView.findViewById(R.id.tgt_toolbox_scanner_divider).setBackgroundResource(R.color.toolbox_scanner_divider);
                contentView.findViewById(R.id.tgt_id_toolbox_header_divider).setBackgroundResource(R.color.toolbox_rolecard_scanner_bg);

                TextView scannerTv = (TextView) contentView.findViewById(R.id.tgt_toolbox_tv_scanner);
                scannerTv.setTextColor(color);

                TextView tgt_toolbox_tv_no_role = (TextView) contentView.findViewById(R.id.tgt_toolbox_tv_no_role);
                tgt_toolbox_tv_no_role.setTextColor(color);
            }
        }else{
            // Scanner backgrounds and image are skinned per game only in scanner mode. In
            // role-card mode a skinned game gets only the text color below, and the server, club
            // and level shapes keep their current backgrounds.
            if(!isRoleCard){
                int i = findResourceId("toolbox_rolecard_scanner_bg", gameId, "color");
                View scannerView = contentView.findViewById(R.id.tgt_id_toolbox_scanner);
                View rolecardView = contentView.findViewById(R.id.tgt_toolbox_rolecard_view);
                if(i != 0){
                    scannerView.setBackgroundResource(i);
                    rolecardView.setBackgroundResource(i);
                }else{
                    scannerView.setBackgroundResource(R.color.toolbox_rolecard_scanner_bg);
                    rolecardView.setBackgroundResource(R.color.toolbox_rolecard_scanner_bg);
                }

                i = findResourceId("toolbox_scanner_img", gameId, "drawable");
                ImageView scannerIv = (ImageView) contentView.findViewById(R.id.tgt_toolbox_iv_scanner);
                if(i != 0){
                    scannerIv.setImageResource(i);
                }else{
                    scannerIv.setImageResource(R.drawable.toolbox_scanner_img);
                }

                i = findResourceId("toolbox_scanner_divider", gameId, "color");
                View scannerDivider = contentView.findViewById(R.id.tgt_toolbox_scanner_divider);
                if(i != 0){
                    scannerDivider.setBackgroundResource(i);
                }else{
                    scannerDivider.setBackgroundResource(R.color.toolbox_scanner_divider);
                }

                // This repeats the lookup from the top of this branch on purpose, so the header
                // divider always shares the scanner background color.
                i = findResourceId("toolbox_rolecard_scanner_bg", gameId, "color");
                View headerDrivider = contentView.findViewById(R.id.tgt_id_toolbox_header_divider);
                if(i != 0){
                    headerDrivider.setBackgroundResource(i);
                }else{
                    headerDrivider.setBackgroundResource(R.color.toolbox_rolecard_scanner_bg);
                }
            }

            // A single per-game text color (the resource name keeps its "sacnner" spelling) serves
            // both modes; without it the base color is used.
            int id = findResourceId("toolbox_rolecard_sacnner_text", gameId, "color");
            if(id != 0){
                int color = resources.getColor(id);
                // In this branch the level and official-position views are not null-checked, so
                // the role-card layout has to contain them. A missing one throws a
                // NullPointerException, which ends the whole applySkin call at that point.
                if(isRoleCard){
                    TextView tgt_myrole_tv_role_name = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_role_name);
                    tgt_myrole_tv_role_name.setTextColor(color);

                    TextView tgt_myrole_tv_server = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_server);
                    tgt_myrole_tv_server.setTextColor(color);

                    TextView tgt_myrole_tv_level = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_level);
                    tgt_myrole_tv_level.setTextColor(color);

                    TextView tgt_myrole_tv_career = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_career);
                    tgt_myrole_tv_career.setTextColor(color);

                    TextView tgt_myrole_tv_bangpai = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_bangpai);
                    tgt_myrole_tv_bangpai.setTextColor(color);

                    TextView tgt_myrole_tv_officialPosName = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_officialPosName);
                    tgt_myrole_tv_officialPosName.setTextColor(color);
                }else{
                    TextView scannerTv = (TextView) contentView.findViewById(R.id.tgt_toolbox_tv_scanner);
                    scannerTv.setTextColor(color);

                    TextView tgt_toolbox_tv_no_role = (TextView) contentView.findViewById(R.id.tgt_toolbox_tv_no_role);
                    tgt_toolbox_tv_no_role.setTextColor(color);
                }
            }else{
                int color = resources.getColor(R.color.toolbox_rolecard_sacnner_text);
                if(isRoleCard){
                    TextView tgt_myrole_tv_role_name = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_role_name);
                    tgt_myrole_tv_role_name.setTextColor(color);

                    TextView tgt_myrole_tv_server = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_server);
                    tgt_myrole_tv_server.setTextColor(color);

                    TextView tgt_myrole_tv_level = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_level);
                    tgt_myrole_tv_level.setTextColor(color);

                    TextView tgt_myrole_tv_career = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_career);
                    tgt_myrole_tv_career.setTextColor(color);

                    TextView tgt_myrole_tv_bangpai = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_bangpai);
                    tgt_myrole_tv_bangpai.setTextColor(color);

                    TextView tgt_myrole_tv_officialPosName = (TextView) contentView.findViewById(R.id.tgt_myrole_tv_officialPosName);
                    tgt_myrole_tv_officialPosName.setTextColor(color);
                }else{
                    TextView scannerTv = (TextView) contentView.findViewById(R.id.tgt_toolbox_tv_scanner);
                    scannerTv.setTextColor(color);

                    TextView tgt_toolbox_tv_no_role = (TextView) contentView.findViewById(R.id.tgt_toolbox_tv_no_role);
                    tgt_toolbox_tv_no_role.setTextColor(color);
                }
            }
        }
    }

    private void applyInformationFragment(int gameId, View view,boolean _default, int previousGameId){
        applyTitleBar(gameId, previousGameId, view,_default);
    }

    private void applyInformationDetail(int gameId, View view,boolean _default){

    }

    private void applySlideMenuContent(int gameId, View view,boolean _default, int previousGameId){
        applyTitleBar(gameId, previousGameId, view,_default);
    }

    /**
     * The title bar is skinned first, so it keeps its new background even if the refresh layout
     * lookup below throws and applySkin stops.
     */
    private void applyMessageFragment(int gameId, View view,boolean _default, int previousGameId){
        applyTitleBar(gameId, previousGameId, view,_default);

        // This layout's refresh view has its own id, tgt_contact_refresh_layout, rather than
        // swipe_container, but the colors follow the shared refresh rule.
        SwipeRefreshLayout mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.tgt_contact_refresh_layout);
        if(_default){
            mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
        }else{
            int i = findResourceId("information_refresh_circle", gameId,"color");
            if(i != 0){
                mSwipeLayout.setColorSchemeResources(i);
            }else{
                mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
            }
        }
    }

    /**
     * Skins the refresh colors and the header background image; the home_page_bg drawable is also
     * used by applyPrivateInfo.
     */
    private void applyMyHomePage(int gameId, View view,boolean _default){
        SwipeRefreshLayout mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        ImageView ivBg = (ImageView) view.findViewById(R.id.iv_home_page_bg);
        if(_default){
            mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
            ivBg.setImageResource(R.drawable.home_page_bg);
        }else{
            int i = findResourceId("information_refresh_circle", gameId,"color");
            if(i != 0){
                mSwipeLayout.setColorSchemeResources(i);
            }else{
                mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
            }

            // 设置首页背景
            int j = findResourceId("home_page_bg", gameId, "drawable");
            if(j != 0){
                ivBg.setImageResource(j);
            }else{
                ivBg.setImageResource(R.drawable.home_page_bg);
            }
        }
    }

    private void applyMyHomePageV2(int gameId, View view,boolean _default){
        SwipeRefreshLayout mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        if(_default){
            mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
        }else{
            int i = findResourceId("information_refresh_circle", gameId,"color");
            if(i != 0){
                mSwipeLayout.setColorSchemeResources(i);
            }else{
                mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
            }

        }
    }

    /**
     * Replaces the footer progress bar's indeterminate drawable. resources.getDrawable builds a
     * new drawable on each call, so each bar gets its own instance.
     */
    private void applyLoading(int gameId, View view,boolean _default){
        ProgressBar footer_search_progress = (ProgressBar) view.findViewById(R.id.footer_search_progress);
        if(_default){
            footer_search_progress.setIndeterminateDrawable(resources.getDrawable(R.drawable.loading_animation));
        }else{
            int i = findResourceId("loading_animation", gameId, "drawable");
            if(i != 0){
                footer_search_progress.setIndeterminateDrawable(resources.getDrawable(i));
            }else{
                footer_search_progress.setIndeterminateDrawable(resources.getDrawable(R.drawable.loading_animation));
            }
        }
    }

    /**
     * The passed view is the item's root and receives the button background itself; only the name
     * text is a looked-up child.
     */
    private void applyMainFunctionItem(int gameId, View view,boolean _default){
        TextView tgt_id_main_f_name = (TextView) view.findViewById(R.id.tgt_id_main_f_name);
        if(_default){
            view.setBackgroundResource(R.drawable.main_function_btn_bg);
            tgt_id_main_f_name.setTextColor(resources.getColor(R.color.toolbox_function_item_text));
        }else{
            int i = findResourceId("main_function_btn_bg", gameId, "drawable");
            if(i != 0){
                view.setBackgroundResource(i);
            }else{
                view.setBackgroundResource(R.drawable.main_function_btn_bg);
            }

            int j = findResourceId("toolbox_function_item_text", gameId, "color");
            if(j != 0){
                tgt_id_main_f_name.setTextColor(resources.getColor(j));
            }else{
                tgt_id_main_f_name.setTextColor(resources.getColor(R.color.toolbox_function_item_text));
            }
        }
    }

    private void applyInformationComment(int gameId, View view,boolean _default){
        SwipeRefreshLayout mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        if(_default){
            mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
        }else{
            int i = findResourceId("information_refresh_circle", gameId,"color");
            if(i != 0){
                mSwipeLayout.setColorSchemeResources(i);
            }else{
                mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
            }
        }
    }

    private void applyInformation(int gameId, View view,boolean _default){
        SwipeRefreshLayout mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        if(_default){
            mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
        }else{
            int i = findResourceId("information_refresh_circle", gameId,"color");
            if(i != 0){
                mSwipeLayout.setColorSchemeResources(i);
            }else{
                mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
            }
        }
    }

    private void applyColumnInfo(int gameId, View view,boolean _default){
        SwipeRefreshLayout mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        if(_default){
            mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
        }else{
            int i = findResourceId("information_refresh_circle", gameId,"color");
            if(i != 0){
                mSwipeLayout.setColorSchemeResources(i);
            }else{
                mSwipeLayout.setColorSchemeResources(R.color.information_refresh_circle);
            }
        }
    }

    /**
     * The view must contain both footer_search_progress and the view_top/view_bottom pair. A
     * NullPointerException in applyLoading stops the call before the title bar is skinned.
     */
    private void applyWebView(int gameId, View view, boolean _default, int previousGameId){
        applyLoading(gameId, view, _default);
        applyTitleBar(gameId,previousGameId,view,_default);
    }

    /**
     * Same fade-or-set rule as applyTitleBar, applied to the slide_menu_bg drawable on the
     * view_top/view_bottom pair.
     */
    private void applySlideMenuDrawer(int gameId, View view, boolean _default, int previousGameId){
        View viewBottom = view.findViewById(R.id.view_bottom);
        View viewTop = view.findViewById(R.id.view_top);
        // With no previous game, previousGameId is 0 and this looks up "slide_menu_bg_0". That
        // result cannot trigger a fade because of the second condition below.
        int i = findResourceId("slide_menu_bg", previousGameId, "drawable");
        int j = findResourceId("slide_menu_bg", gameId, "drawable");
        // Example: previous game 5 has slide_menu_bg_5 and current game 9 has no override. Then i
        // is non-zero, j is 0 and previousGameId is 5, so the background cross-fades. If both lack
        // overrides, both ids are 0 and the base drawable is set directly.
        if (i != j && previousGameId != 0) {
            applyFadeBackground(_default, gameId, "slide_menu_bg", viewTop, viewBottom);
        } else {
            if (j != 0) {
                viewBottom.setBackgroundResource(j);
                viewTop.setBackgroundResource(j);
            } else {
                viewBottom.setBackgroundResource(R.drawable.slide_menu_bg);
                viewTop.setBackgroundResource(R.drawable.slide_menu_bg);
            }
        }
    }

    /**
     * Same logic as applySlideMenuDrawer, for the left-drawer layout, which uses the same
     * view_top/view_bottom ids.
     */
    private void applySlideMenuLeftDrawer(int gameId, View view, boolean _default, int previousGameId){
        View viewBottom = view.findViewById(R.id.view_bottom);
        View viewTop = view.findViewById(R.id.view_top);
        int i = findResourceId("slide_menu_bg", previousGameId, "drawable");
        int j = findResourceId("slide_menu_bg", gameId, "drawable");
        if (i != j && previousGameId != 0) {
            applyFadeBackground(_default, gameId, "slide_menu_bg", viewTop, viewBottom);
        } else {
            if (j != 0) {
                viewBottom.setBackgroundResource(j);
                viewTop.setBackgroundResource(j);
            } else {
                viewBottom.setBackgroundResource(R.drawable.slide_menu_bg);
                viewTop.setBackgroundResource(R.drawable.slide_menu_bg);
            }
        }
    }

    /**
     * Uses the same home_page_bg resource as the home page, so both screens show the same
     * background for a game.
     */
    private void applyPrivateInfo(int gameId, View view, boolean _default){
        ImageView ivBg = (ImageView) view.findViewById(R.id.iv_private_info_bg);
        if(_default){
            ivBg.setImageResource(R.drawable.home_page_bg);
        }else{
            int i = findResourceId("home_page_bg", gameId, "drawable");
            if(i != 0){
                ivBg.setImageResource(i);
            }else{
                ivBg.setImageResource(R.drawable.home_page_bg);
            }
        }
    }

    private void applyXuanwuFragment(int gameId, View view,boolean _default, int previousGameId){
        applyTitleBar(gameId, previousGameId, view,_default);
    }

    /**
     * Fades the title bar only when a previous game is given (previousGameId != 0) and its resolved
     * resource id differs from the current game's. If both games lack an override, both ids are 0
     * and the background is set directly. The direct branch uses a per-game drawable even when
     * _default is true.
     */
    private void applyTitleBar(int gameId,int previousGameId,View view, boolean _default){
        View viewBottom = view.findViewById(R.id.view_bottom);
        View viewTop = view.findViewById(R.id.view_top);
        int i = findResourceId("base_title_bar_drawable_bg", previousGameId, "drawable");
        int j = findResourceId("base_title_bar_drawable_bg", gameId, "drawable");
        // Example: previous game 10 has base_title_bar_drawable_bg_10 and current game 20 has
        // none. Then i differs from j and the fade runs. Inside the fade, a game with a
        // skin_config but no override ends on the base drawable.
        if(i!=j && previousGameId!=0){
            applyFadeBackground(_default, gameId, "base_title_bar_drawable_bg", viewTop, viewBottom);
        }else{
            if(j != 0){
                viewBottom.setBackgroundResource(j);
                viewTop.setBackgroundResource(j);
            }else{
                viewBottom.setBackgroundResource(R.drawable.base_title_bar_drawable_bg);
                viewTop.setBackgroundResource(R.drawable.base_title_bar_drawable_bg);
            }
        }
    }

    /**
     * Cross-fades two stacked views: viewTop still shows the old background and fades out, while
     * viewBottom already holds the new background and fades in underneath it.
     */
    private void applyFadeBackground(boolean _default, int gameId, String resName, final View viewTop, final View viewBottom){
        if(viewTop == null || viewBottom == null || TextUtils.isEmpty(resName)) return;
        final int endResId;
        // viewTop is made visible before anything else, so it can cover viewBottom while
        // viewBottom's background changes. It stays visible even if the method returns early
        // below.
        viewTop.setVisibility(View.VISIBLE);

        int i;
        // With the default skin the base resource is used without a game suffix. Otherwise the
        // per-game resource is tried first and the base one second.
        if(_default){
            i = findResourceId(resName, "drawable");
        }else{
            i = findResourceId(resName, gameId, "drawable");
            if(i == 0){
                i = findResourceId(resName, "drawable");
            }
        }

        // If neither resource exists, the method returns without animating and without changing
        // either background.
        if(i != 0){
            viewBottom.setBackgroundResource(i);
            // endResId is final because the anonymous listener below captures it after this method
            // has returned.
            endResId = i;
        }else{
            return;
        }

        // fillAfter keeps viewTop at alpha 0 after the 500 ms fade-out, instead of snapping back
        // to fully opaque.
        AlphaAnimation aa_outgo = new AlphaAnimation(1.0f, 0.0f);
        aa_outgo.setFillAfter(true);
        aa_outgo.setDuration(500);
        aa_outgo.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the fade-out ends, viewTop is hidden and given the new background. A later
                // fade therefore starts from the background now on screen.
                viewTop.setVisibility(View.GONE);
                viewTop.setBackgroundResource(endResId);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The fade-in has the same 500 ms length as the fade-out, so the two views cross-fade in
        // step; fillAfter keeps viewBottom fully opaque afterwards.
        final AlphaAnimation aa_ingo = new AlphaAnimation(0.0f, 1.0f);
        aa_ingo.setFillAfter(true);
        aa_ingo.setDuration(500);


        // Both animations start together; starting the fade-in later would briefly expose whatever
        // sits behind both views.
        viewTop.startAnimation(aa_outgo);
        viewBottom.startAnimation(aa_ingo);
    }

    /**
     * Public entry point that skins any SwipeRefreshLayout with the shared refresh rule, outside
     * applySkin's layout switch. With no current game, gameId stays 0 and "skin_config0" decides
     * whether a skin applies.
     */
    public void applyRefreshColor(SwipeRefreshLayout mSwipeRefresh){
        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        int gameId = 0;
        if(gameInfo != null){
            gameId = gameInfo.f_gameId;
        }
        boolean _default = resources.getIdentifier("skin_config"+gameId,"string",context.getPackageName()) > 0 ? false : true;
        if(_default){
            mSwipeRefresh.setColorSchemeResources(R.color.information_refresh_circle);
        }else{
            int i = findResourceId("information_refresh_circle", gameId,"color");
            if(i != 0){
                mSwipeRefresh.setColorSchemeResources(i);
            }else{
                mSwipeRefresh.setColorSchemeResources(R.color.information_refresh_circle);
            }
        }
    }

    /**
     * Sets the view's background from the per-game drawable when one exists for the current game,
     * otherwise from the base drawable of that name.
     */
    public void applyDrawable(View view, String drawableName){
        applyResource(view, drawableName, "drawable");
    }

    /**
     * An explicit gameId of 0 or less falls back to the current game.
     */
    public void applyDrawable(View view, String drawableName, int gameId){
        applyResource(view, drawableName, "drawable",gameId);
    }

    /**
     * Colors are applied as backgrounds too, so this tints the view's background, not its text.
     */
    public void applyColor(View view, String colorName){
        applyResource(view, colorName, "color");
    }

    /**
     * A gameId of -1 means "current game" in the overload below.
     */
    private void applyResource(View view, String resourceName, String resourceType){
        applyResource(view,resourceName,resourceType,-1);
    }

    /**
     * gameId <= 0 means "current game". With no current game, the view is left unchanged. When
     * neither the per-game nor the base resource exists, nothing is applied. Colors are also
     * applied with setBackgroundResource. The skin_config check is not applied here.
     */
    private void applyResource(View view, String resourceName, String resourceType, int gameId){
        if(view != null){
            if(gameId <= 0){
                GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                if(gameInfo == null){
                    return;
                }
                gameId = gameInfo.f_gameId;
            }
            // Example: ("card_bg", "drawable", 7) first looks up "card_bg_7", then plain
            // "card_bg".
            int id = findResourceId(resourceName, gameId, resourceType);
            if(id != 0){
                view.setBackgroundResource(id);
            }else{
                id = resources.getIdentifier(resourceName,resourceType, packageName);
                if (id != 0) {
                    view.setBackgroundResource(id);
                }
            }
        }
    }

    /**
     * Tries the per-game style and then the base style; if neither exists, the activity's theme is
     * left unchanged. Activity.setTheme affects only views inflated afterwards, so this must run
     * before the activity sets its content view.
     */
    public void applyTheme(Activity activity, String styleName){
        GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
        if(gameInfo == null || activity == null)return;

        int id = findResourceId(styleName, gameInfo.f_gameId,"style");
        if(id != 0){
            activity.setTheme(id);
            return;
        }

        id = resources.getIdentifier(styleName, "style", packageName);
        if(id != 0){
            activity.setTheme(id);
            return;
        }
    }

    /**
     * Builds the per-game name by joining resourceName, an underscore and the game id. For example
     * ("main_bottom_btn_bg", 12, "drawable") looks up "main_bottom_btn_bg_12". getIdentifier
     * returns 0 when no such resource exists, and every caller treats 0 as "no override".
     */
    private int findResourceId(String resourceName,int gameId,String resourceType){
        return resources.getIdentifier(resourceName + "_" + gameId, resourceType, packageName);
    }

    /**
     * Looks up the base name unchanged. applyFadeBackground uses it for the default skin and as
     * its fallback.
     */
    private int findResourceId(String resourceName,String resourceType){
        return resources.getIdentifier(resourceName, resourceType, packageName);
    }

}
