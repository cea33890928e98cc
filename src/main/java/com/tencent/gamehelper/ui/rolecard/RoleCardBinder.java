/*
 * Fills role-card screens from role JSON: each bind method looks up known child views by id in the
 * view it is given, reads optional JSON keys, and sets text, images and visibility, hiding pieces
 * whose data is absent. Card backgrounds follow a two-level path: first a bitmap cached on disk
 * under the image URL plus card index, then a download through ImageLoader whose listener saves
 * the result and stores the URL in app preferences for later calls that arrive without a URL. The
 * role carousel keeps its state in fields shared by bindRoleDisplay, the pager adapter, its page
 * listener and onClick. Avatar and arrow clicks only arrive after bindRoleDisplay has wired them
 * and created the pager. Head-icon lists reuse one adapter that refreshes only when the size or
 * the role ids of its entries change.
 */
package com.tencent.gamehelper.ui.rolecard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.PlaceholderEntity;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.account.GameIconRegistry;
import com.tencent.gamehelper.ui.adapter.CyclePagerAdapter;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageBaseViewPager;
import com.tencent.gamehelper.ui.personhomepage.view.ScaleViewPager;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields keep references to views found during the most recent bind call (the stat labels,
 * side labels, head-icon list, pager and adapters), and later calls reuse or overwrite them, so
 * one instance belongs to one screen at a time. The class is also the click listener for the area
 * text, the V icon, the carousel arrows and every pager avatar.
 */
public class RoleCardBinder implements View.OnClickListener {

    private Context context;
    /**
     * Game the carousel belongs to; a refresh in bindRoleDisplay is dropped for a role whose game
     * id differs. The one-argument constructor leaves it at 0.
     */
    private int gameId;
    /**
     * Name labels of the four bottom stat rows, rebuilt by bindRoleList only when it receives a
     * non-empty rcList; valueViews holds the matching value labels at the same indexes.
     */
    private List<TextView> nameViews = new ArrayList<>();
    private List<TextView> valueViews = new ArrayList<>();
    /**
     * Up to three side labels (server, second item, guild), rebuilt by bindRoleDetail and
     * bindSimpleRole from the rcSide array.
     */
    private List<TextView> sideViews = new ArrayList<>();
    /**
     * Options for avatar images; setImageOptions swaps them for every later bind, including pager
     * avatars and head icons, but not for game logos or card backgrounds.
     */
    private DisplayImageOptions imageOptions = ImageOptions.defaultOptions;
    private long lastRoleId = -1L;
    /**
     * Receives a roleId JSON object when the user taps the centered avatar of their own role; set
     * through setListener and left null until then, in which case those taps only move the pager.
     */
    private RoleCardCallback listener;

    /**
     * Found on the first bindHeadIcons call and kept; later calls reuse this list instead of
     * searching the new view.
     */
    private HorizontalListView headIconList;
    private HeadIconAdapter headIconAdapter;


    /**
     * Raw pager position, not a role index; in cycling mode it starts near 20000 and is reduced by
     * the role count wherever a role is needed.
     */
    private int currentPosition;
    private ScaleViewPager viewPager;
    private RoleCardPagerAdapter roleAdapter;
    /**
     * Wraps roleAdapter whenever more than two pages exist after layoutRolePager, so that the
     * pager can cycle.
     */
    private CyclePagerAdapter cyclePagerAdapter;
    /**
     * Whether the carousel shows the signed-in user's own roles; decides where main-role flags
     * come from and whether tapping the centered avatar reports it to listener.
     */
    private boolean isSelfRole;
    /**
     * Page count after layoutRolePager, so two roles count as four; used to reduce raw positions
     * in the page listener.
     */
    private int roleCount;
    /**
     * Receives the role id tag of each newly selected carousel page.
     */
    private RoleCardListener selectCallback;

    public RoleCardBinder(Context context) {
        this(context, 0);
    }

    public RoleCardBinder(Context context, int gameId) {
        this.context = context;
        this.gameId = gameId;
    }

    public void setImageOptions(DisplayImageOptions options) {
        imageOptions = options;
    }

    /**
     * Returns the live list, not a copy; it holds the value labels found by the most recent
     * bindRoleList call that had data.
     */
    public List<TextView> getValueViews() {
        return valueViews;
    }

    /**
     * Shared header filler used by bindRoleCard, bindCardSelector, bindClubInfo and bindHeadIcons.
     * Every view lookup is null-checked, so it works on layouts that lack any of these ids, and a
     * null JSON leaves the view untouched.
     */
    public void bindBaseInfo(View view, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        String gameLogo = jsonObject.optString("gameLogo", "");
        String roleName = jsonObject.optString("roleName", "");
        String roleIcon = jsonObject.optString("roleIcon", "");
        String level = jsonObject.optString("level", "");
        int gameOnline = 0;
        // gameOnline is read only when the key exists, so the state icon and text can be hidden
        // entirely for missing data instead of showing offline.
        boolean hasOnline = jsonObject.has("gameOnline");
        if (hasOnline) {
            gameOnline = jsonObject.optInt("gameOnline", 0);
        }
        String areaName = jsonObject.optString("areaName", "");
        String serverName = jsonObject.optString("serverName", "");
        // Presence of the key, not its content, picks the layout: even an empty roleSummary hides
        // the extra layout and shows the summary view.
        boolean hasSummary = jsonObject.has("roleSummary");
        String roleSummary = jsonObject.optString("roleSummary");

        TextView roleNameView = (TextView) view.findViewById(R.id.tgt_myrole_tv_role_name);
        ImageView roleIconView = (ImageView) view.findViewById(R.id.tgt_myrole_iv_role_icon);
        TextView levelView = (TextView) view.findViewById(R.id.tgt_myrole_tv_level);
        ImageView serverIconView = (ImageView) view.findViewById(R.id.tgt_myrole_iv_server);
        TextView onlineTextView = (TextView) view.findViewById(R.id.tgt_myrole_online_text);
        TextView serverView = (TextView) view.findViewById(R.id.tgt_myrole_tv_server);

        ImageView gameLogoView = (ImageView) view.findViewById(R.id.game_logo);
        View extraLayout = view.findViewById(R.id.default_role_extra_layout);
        TextView summaryView = (TextView) view.findViewById(R.id.role_summary_view);

        if (hasSummary) {
            if (extraLayout != null) {
                extraLayout.setVisibility(View.GONE);
            }

            if (summaryView != null) {
                summaryView.setVisibility(View.VISIBLE);
                summaryView.setText(roleSummary);
            }
        } else {
            if (extraLayout != null) {
                extraLayout.setVisibility(View.VISIBLE);
            }

            if (summaryView != null) {
                summaryView.setVisibility(View.GONE);
            }
        }

        if (gameLogoView != null) {
            // Game logo uses the loader's default options, unlike the role icon below, which uses
            // imageOptions.
            ImageLoader.getInstance().displayImage(gameLogo, gameLogoView);
        }

        if (roleIconView != null) {
            ImageLoader.getInstance().displayImage(roleIcon, roleIconView, imageOptions);
        }

        if (roleNameView != null) {
            roleNameView.setText(roleName);
        }

        if (levelView != null) {
            if (!TextUtils.isEmpty(level)) {
                levelView.setVisibility(View.VISIBLE);
                levelView.setText("Lv." + level);
            } else {
                levelView.setVisibility(View.GONE);
            }
        }

        if (hasOnline) {
            // Only the value 1 counts as online; 0, any other number, or a value optInt cannot
            // read (default 0) shows the offline icon and text.
            if (gameOnline == 1) {
                if (serverIconView != null) {
                    serverIconView.setVisibility(View.VISIBLE);
                    serverIconView.setImageResource(R.drawable.zone_server_state_1);
                }

                if (onlineTextView != null) {
                    onlineTextView.setVisibility(View.VISIBLE);
                    onlineTextView.setText(R.string.game_online);
                }
            } else {
                if (serverIconView != null) {
                    serverIconView.setVisibility(View.VISIBLE);
                    serverIconView.setImageResource(R.drawable.zone_server_state_2);
                }

                if (onlineTextView != null) {
                    onlineTextView.setVisibility(View.VISIBLE);
                    onlineTextView.setText(R.string.game_offline);
                }
            }
        } else {
            if (serverIconView != null) {
                serverIconView.setVisibility(View.GONE);
            }

            if (onlineTextView != null) {
                onlineTextView.setVisibility(View.GONE);
            }
        }

        // The area and server text is hidden only when both are empty. Example: area "East",
        // server "S1" shows "East S1"; both "S1" shows "S1" once; an empty area shows the server
        // alone.
        if (!TextUtils.isEmpty(areaName) || !TextUtils.isEmpty(serverName)) {
            if (serverView != null) {
                serverView.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(areaName)) {
                    serverView.setText(serverName);
                } else {
                    if (TextUtils.equals(areaName, serverName)) {
                        serverView.setText(serverName);
                    } else {
                        serverView.setText(areaName + " " + serverName);
                    }
                }
            }
        } else {
            if (serverView != null) {
                serverView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Full card for one role: base info, a card height derived from screen width, a background,
     * the web tag and the stat rows. jsonObject must be non-null, because it is read here even
     * though bindBaseInfo returns early on null, and the layout must contain the base card and
     * background views.
     */
    public void bindRoleCard(View view, JSONObject jsonObject, int index) {
        bindBaseInfo(view, jsonObject);

        String roleBackground = jsonObject.optString("roleBackground", "");
        String roleUrl = jsonObject.optString("roleUrl");
        String roleCardUrl = jsonObject.optString("roleCardUrl");
        String roleId = jsonObject.optString("roleId");

        ImageView cardBackground = (ImageView) view.findViewById(R.id.role_card_background);
        View baseCard = view.findViewById(R.id.base_role_card);

        Resources res = context.getResources();
        float paddingLeft = res.getDimension(R.dimen.common_role_card_viewpager_padding_left);
        float paddingRight = res.getDimension(R.dimen.common_role_card_viewpager_padding_right);

        //-- Start 设置卡牌view的高度
        //设置size
        DisplayMetrics dm = res.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        float width = screenWidth - paddingLeft - paddingRight;
        // The cast applies to width only, so the width is truncated first and the integer product
        // is divided with truncation, keeping a 522:604 width-to-height ratio. Example: a 1080 px
        // screen with paddings of 40 and 40 gives width 1000.0, then 1000 * 604 = 604000 and
        // 604000 / 522 = 1157 px.
        int baseCardHeight = (int) width * 604 / 522;

        ViewGroup.LayoutParams cardParam = baseCard.getLayoutParams();

        cardParam.height = baseCardHeight;
        baseCard.setLayoutParams(cardParam);
        //-- End 设置卡牌view的高度

        //卡背景
        int index1 = index;
        View webView = view.findViewById(R.id.webviewtag);
        // Without a roleId the card shows the loading drawable and nothing is fetched; with one,
        // index picks which disk cache entry and preference slot the background uses.
        if (TextUtils.isEmpty(roleId)) {
            cardBackground.setBackgroundResource(R.drawable.role_card_loading);
        } else {
            loadCardBackground(view, cardBackground, roleBackground, index1);
            StatReporter.log("cardJson2=" + jsonObject.toString());
        }

        // The web tag appears only when there is a roleId and at least one of roleUrl or
        // roleCardUrl; either missing condition hides it.
        if (TextUtils.isEmpty(roleId) || (TextUtils.isEmpty(roleUrl) && TextUtils.isEmpty(roleCardUrl))) {
            if (webView != null) {
                webView.setVisibility(View.GONE);
            }
        } else {
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
        }
        //卡背景

        TextView officialPos = (TextView) view.findViewById(R.id.tgt_myrole_tv_officialPosName);
        if (officialPos != null) {
            officialPos.setVisibility(View.GONE);
        }

        // Stat rows are filled last, from rcList, after the card size and background are in place.
        bindRoleList(view, jsonObject);
    }

    /**
     * Like bindRoleCard, but name, icon and online state are set here rather than through
     * bindBaseInfo, and rcSide labels are added. Unlike bindBaseInfo it always shows a state icon,
     * treating a missing gameOnline as offline, and it expects the name, icon and state views to
     * exist.
     */
    public void bindRoleDetail(View view, JSONObject jsonObject, int index) {
        if (jsonObject == null) {
            return;
        }

        String roleName = jsonObject.optString("roleName", "");
        String roleIcon = jsonObject.optString("roleIcon", "");
        int gameOnline = jsonObject.optInt("gameOnline", 0);

        // rcSide entries fill the server, second-item and guild labels in order. Entries past the
        // third stop the loop, and an entry getString cannot read is logged and skipped, leaving
        // that label's old text.
        JSONArray rcSie = jsonObject.optJSONArray("rcSide");
        if (rcSie != null && rcSie.length() > 0) {
            sideViews.clear();
            TextView serverSideView = (TextView) view.findViewById(R.id.tgt_myrole_tv_server);
            sideViews.add(serverSideView);
            TextView secondSideView = (TextView) view.findViewById(R.id.tgt_myrole_second_item_text);
            sideViews.add(secondSideView);
            TextView guildSideView = (TextView) view.findViewById(R.id.tgt_myrole_tv_bangpai);
            sideViews.add(guildSideView);

            for (int i = 0; i < rcSie.length(); i++) {
                try {
                    if (i >= sideViews.size()) {
                        break;
                    } else {
                        String side = rcSie.getString(i);
                        sideViews.get(i).setText(side);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        TextView roleNameView = (TextView) view.findViewById(R.id.tgt_myrole_tv_role_name);
        ImageView roleIconView = (ImageView) view.findViewById(R.id.tgt_myrole_iv_role_icon);
        ImageView serverIconView = (ImageView) view.findViewById(R.id.tgt_myrole_iv_server);
        TextView onlineTextView = (TextView) view.findViewById(R.id.tgt_myrole_online_text);

        ImageLoader.getInstance().displayImage(roleIcon, roleIconView, imageOptions);
        roleNameView.setText(roleName);

        if (gameOnline == 1) {
            serverIconView.setImageResource(R.drawable.zone_server_state_1);
            if (onlineTextView != null) {
                onlineTextView.setText(R.string.game_online);
            }
        } else {
            serverIconView.setImageResource(R.drawable.zone_server_state_2);
            if (onlineTextView != null) {
                onlineTextView.setText(R.string.game_offline);
            }
        }

        String roleBackground = jsonObject.optString("roleBackground", "");
        String roleUrl = jsonObject.optString("roleUrl");
        String roleCardUrl = jsonObject.optString("roleCardUrl");
        String roleId = jsonObject.optString("roleId");

        ImageView cardBackground = (ImageView) view.findViewById(R.id.role_card_background);
        View baseCard = view.findViewById(R.id.base_role_card);

        Resources res = context.getResources();
        float paddingLeft = res.getDimension(R.dimen.common_role_card_viewpager_padding_left);
        float paddingRight = res.getDimension(R.dimen.common_role_card_viewpager_padding_right);

        //-- Start 设置卡牌view的高度
        //设置size
        DisplayMetrics dm = res.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        float width = screenWidth - paddingLeft - paddingRight;
        // Same 522:604 ratio and truncation as in bindRoleCard.
        int baseCardHeight = (int) width * 604 / 522;

        ViewGroup.LayoutParams cardParam = baseCard.getLayoutParams();

        cardParam.height = baseCardHeight;
        baseCard.setLayoutParams(cardParam);
        //-- End 设置卡牌view的高度

        //卡背景
        int index1 = index;
        View webView = view.findViewById(R.id.webviewtag);
        // Same background and web-tag rules as bindRoleCard, without the log of the JSON.
        if (TextUtils.isEmpty(roleId)) {
            cardBackground.setBackgroundResource(R.drawable.role_card_loading);
        } else {
            loadCardBackground(view, cardBackground, roleBackground, index1);
        }

        if (TextUtils.isEmpty(roleId) || (TextUtils.isEmpty(roleUrl) && TextUtils.isEmpty(roleCardUrl))) {
            if (webView != null) {
                webView.setVisibility(View.GONE);
            }
        } else {
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
        }
        //卡背景

        bindRoleList(view, jsonObject);
    }

    /**
     * Maps rcList, an array of [name, value] pairs, onto four fixed bottom rows. A missing or
     * empty array leaves the rows and both label lists untouched; jsonObject must be non-null.
     */
    public void bindRoleList(View view, JSONObject jsonObject) {
        JSONArray rcList = jsonObject.optJSONArray("rcList");
        if (rcList != null && rcList.length() > 0) {
            nameViews.clear();
            valueViews.clear();

            TextView firstNameView = (TextView) view.findViewById(R.id.tgt_myrole_first_item_name);
            nameViews.add(firstNameView);
            TextView firstValueView = (TextView) view.findViewById(R.id.tgt_myrole_first_item_value);
            valueViews.add(firstValueView);

            TextView secondNameView = (TextView) view.findViewById(R.id.tgt_myrole_second_item_name);
            nameViews.add(secondNameView);
            TextView secondValueView = (TextView) view.findViewById(R.id.tgt_myrole_second_item_value);
            valueViews.add(secondValueView);

            TextView thirdNameView = (TextView) view.findViewById(R.id.tgt_myrole_third_item_name);
            nameViews.add(thirdNameView);
            TextView thirdValueView = (TextView) view.findViewById(R.id.tgt_myrole_third_item_value);
            valueViews.add(thirdValueView);

            TextView fourthNameView = (TextView) view.findViewById(R.id.tgt_myrole_fourth_item_name);
            nameViews.add(fourthNameView);
            TextView fourthValueView = (TextView) view.findViewById(R.id.tgt_myrole_fourth_item_value);
            valueViews.add(fourthValueView);

            int length = rcList.length();
            // Rows are hidden from the fourth down, together with the divider line before each
            // hidden row; for example three entries hide the fourth row and the third line. Four
            // or more entries hide nothing, and this method never sets a row back to visible.
            if (length == 3) {
                view.findViewById(R.id.bottom_fourth_item).setVisibility(View.GONE);
                view.findViewById(R.id.bottom_third_item_line).setVisibility(View.GONE);
            } else if (length == 2) {
                view.findViewById(R.id.bottom_fourth_item).setVisibility(View.GONE);
                view.findViewById(R.id.bottom_third_item_line).setVisibility(View.GONE);
                view.findViewById(R.id.bottom_third_item).setVisibility(View.GONE);
                view.findViewById(R.id.bottom_second_item_line).setVisibility(View.GONE);
            } else if (length == 1) {
                view.findViewById(R.id.bottom_fourth_item).setVisibility(View.GONE);
                view.findViewById(R.id.bottom_third_item_line).setVisibility(View.GONE);
                view.findViewById(R.id.bottom_third_item).setVisibility(View.GONE);
                view.findViewById(R.id.bottom_second_item_line).setVisibility(View.GONE);
                view.findViewById(R.id.bottom_second_item).setVisibility(View.GONE);
                view.findViewById(R.id.bottom_first_item_line).setVisibility(View.GONE);
            }

            List<String> names = new ArrayList<>();
            List<String> values = new ArrayList<>();

            // Entries that are not arrays are logged and skipped, and empty arrays are dropped, so
            // later pairs move up a row; a pair with only a name gets an empty value from
            // optString.
            for (int i = 0; i < rcList.length(); i++) {
                try {
                    JSONArray item = rcList.getJSONArray(i);
                    if (item != null && item.length() > 0) {
                        String name = item.optString(0);
                        String value = item.optString(1);
                        names.add(name);
                        values.add(value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Stops at the shorter of the parsed pairs and the four rows, so a fifth pair is
            // ignored. names and values always have equal length because they are added together.
            for (int i = 0; i < names.size() && i < nameViews.size(); i++) {
                if (nameViews.get(i) != null) {
                    nameViews.get(i).setText(names.get(i));
                }
                if (valueViews.get(i) != null) {
                    valueViews.get(i).setText(values.get(i));
                }
            }
        }
    }

    /**
     * When the JSON carries no background URL, falls back to the URL that CardImageListener stored
     * under common_role_card_bg_ plus index after an earlier successful download for the same card
     * index.
     */
    private void loadCardBackground(View parentView, ImageView background, String url, int index) {
        if (!TextUtils.isEmpty(url)) {
            loadCardBackgroundUrl(parentView, background, url, index);
        } else {
            String cacheUrl = AppPrefs.getInstance().getString("common_role_card_bg_" + index);
            loadCardBackgroundUrl(parentView, background, cacheUrl, index);
        }
    }

    /**
     * Order of sources: decoded disk cache keyed by URL and index, else a download that is saved,
     * else (with no cache path) a download that is only shown.
     */
    private void loadCardBackgroundUrl(View parentView, ImageView backgroundImg, String imgUrl, int index) {
        if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
            // The key joins URL and index, so one image used at two indexes is cached twice; for
            // example "bg.png" at index 1 becomes the key "bg.png_1".
            String imgPath = BitmapUtils.getCachePath(imgUrl + "_" + index);
            if (imgPath != null) {
                // A cached bitmap is shown at once and set as the parent view's tag, the same tag
                // the download listeners set, so the parent's tag holds the shown bitmap whether
                // it came from disk or network.
                Bitmap bitmap = BitmapUtils.loadBitmap(imgPath);
                if (bitmap == null) {

                    ImageLoader.getInstance().displayImage(imgUrl, backgroundImg, ImageOptions.roleCardOptions, new CardImageListener(parentView, imgUrl, imgPath, index));
                } else {
                    backgroundImg.setImageBitmap(bitmap);
                    parentView.setTag(bitmap);
                }
            } else {
                // Without a cache path the download is displayed and tagged on the parent, but
                // never written to disk or to preferences.
                ImageLoader.getInstance().displayImage(imgUrl, backgroundImg, ImageOptions.roleCardOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        StatReporter.log("loading failed3");
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap loadedBitmap) {
                        if (loadedBitmap == null) {
                            StatReporter.log("bitmap3=null;url3=" + s);
                        }

                        if (loadedBitmap != null) {
                            parentView.setTag(loadedBitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        StatReporter.log("loading cancel3");
                    }
                });
            }
        } else {
            // With no URL at all the load is still requested; this listener only reports load
            // events and does not tag the parent.
            ImageLoader.getInstance().displayImage(imgUrl, backgroundImg, ImageOptions.roleCardOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    StatReporter.log("loading failed1");
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap == null) {
                        StatReporter.log("bitmap=null;url=" + s);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    StatReporter.log("loading cancel1");
                }
            });
        }
    }

    /**
     * Card index 0 marks the main role: it shows the main tag and the main selector background,
     * while any other index hides the tag and uses the common selector. The web tag follows the
     * same rule as bindRoleCard; the index decision is identical in both branches. The main tag
     * and card view must exist in the layout.
     */
    public void bindCardSelector(View view, JSONObject jsonObject, int index) {
        bindBaseInfo(view, jsonObject);

        String roleUrl = jsonObject.optString("roleUrl");
        String roleCardUrl = jsonObject.optString("roleCardUrl");
        String roleId = jsonObject.optString("roleId");

        View webView = view.findViewById(R.id.webviewtag);
        View cardView = view.findViewById(R.id.tgt_myrole_card_view);
        View mainRoleTag = view.findViewById(R.id.tgt_myrole_tv_main_role);
        if (TextUtils.isEmpty(roleId) || (TextUtils.isEmpty(roleUrl) && TextUtils.isEmpty(roleCardUrl))) {
            if (webView != null) {
                webView.setVisibility(View.GONE);
            }

            if (index == 0) {
                mainRoleTag.setVisibility(View.VISIBLE);
                cardView.setBackgroundResource(R.drawable.role_card_main_selector);
            } else {
                mainRoleTag.setVisibility(View.GONE);
                cardView.setBackgroundResource(R.drawable.role_card_common_selector);
            }
        } else {
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }

            if (index == 0) {
                mainRoleTag.setVisibility(View.VISIBLE);
                cardView.setBackgroundResource(R.drawable.role_card_main_selector);
            } else {
                mainRoleTag.setVisibility(View.GONE);
                cardView.setBackgroundResource(R.drawable.role_card_common_selector);
            }
        }
    }

    public void bindClubInfo(View view, JSONObject jsonObject) {
        bindBaseInfo(view, jsonObject);

        ImageView clubIcon = (ImageView) view.findViewById(R.id.iv_club);
        ImageView guildIcon = (ImageView) view.findViewById(R.id.iv_bangpai);
        TextView officialPos = (TextView) view.findViewById(R.id.tgt_myrole_tv_officialPosName);
        // Club and guild icons change only when all three views exist; otherwise only the base
        // info is applied.
        if (clubIcon != null && guildIcon != null && officialPos != null) {
            clubIcon.setVisibility(View.GONE);
            guildIcon.setVisibility(View.VISIBLE);
            guildIcon.setBackgroundResource(R.drawable.ic_bangpai);
            officialPos.setVisibility(View.GONE);
        }
    }

    /**
     * Lighter bind for name, icon, online state and side labels, with no null checks on the views
     * it uses; a missing gameOnline shows offline. Extra rcSide entries return from the method,
     * which acts like ending the loop since nothing follows it.
     */
    public void bindSimpleRole(View view, JSONObject jsonObject) {
        String roleName = jsonObject.optString("roleName", "");
        String roleIcon = jsonObject.optString("roleIcon", "");
        int gameOnline = jsonObject.optInt("gameOnline", 0);

        TextView roleNameView = (TextView) view.findViewById(R.id.tgt_myrole_tv_role_name);
        ImageView roleIconView = (ImageView) view.findViewById(R.id.tgt_myrole_iv_role_icon);
        ImageView serverIconView = (ImageView) view.findViewById(R.id.tgt_myrole_iv_server);

        ImageLoader.getInstance().displayImage(roleIcon, roleIconView, imageOptions);
        roleNameView.setText(roleName);

        if (gameOnline == 1) {
            serverIconView.setImageResource(R.drawable.zone_server_state_1);
        } else {
            serverIconView.setImageResource(R.drawable.zone_server_state_2);
        }

        JSONArray rcSie = jsonObject.optJSONArray("rcSide");
        if (rcSie != null && rcSie.length() > 0) {
            sideViews.clear();
            TextView serverSideView = (TextView) view.findViewById(R.id.tgt_myrole_tv_server);
            sideViews.add(serverSideView);
            TextView secondSideView = (TextView) view.findViewById(R.id.tgt_myrole_second_item_text);
            sideViews.add(secondSideView);
            TextView guildSideView = (TextView) view.findViewById(R.id.tgt_myrole_tv_bangpai);
            sideViews.add(guildSideView);

            for (int i = 0; i < rcSie.length(); i++) {
                try {
                    if (i >= sideViews.size()) {
                        return;
                    } else {
                        String side = rcSie.getString(i);
                        sideViews.get(i).setText(side);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void bindEmptyRole(View view) {
        ImageView roleIconView = (ImageView) view.findViewById(R.id.tgt_myrole_iv_role_icon);
        ImageLoader.getInstance().displayImage("", roleIconView, imageOptions);

        view.findViewById(R.id.no_role_msg).setVisibility(View.VISIBLE);
        // Disabling the card view stops it from acting as an enabled control while no role exists.
        view.findViewById(R.id.tgt_myrole_card_view).setEnabled(false);
    }

    /**
     * Installs a new HeadIconAdapter that is never given items, so the list shows no icons; the
     * click listener still indexes into items by the clicked position. The card background comes
     * from the skin drawable named base_role_card_bg for index.
     */
    public void bindEmptyRoleList(View view, final List<Object> items, final RoleCardListener listener, int index) {
        ImageView roleIcon = (ImageView) view.findViewById(R.id.tgt_myrole_iv_role_icon);
        ImageLoader.getInstance().displayImage("", roleIcon, imageOptions);

        view.findViewById(R.id.no_role_msg).setVisibility(View.VISIBLE);

        HorizontalListView headIconList = (HorizontalListView) view.findViewById(R.id.head_icon_horizontal_listview);
        if (headIconList != null) {
            headIconList.setAdapter(new HeadIconAdapter());
            headIconList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        Object object = items.get(position);
                        listener.onRoleSelected(object, position);
                    }
                }
            });
        }

        //卡背景
        int index1 = index;
        View cardBackground = view.findViewById(R.id.role_card_background);
        SkinManager.getInstance().applyDrawable(cardBackground, "base_role_card_bg", index1);
        //卡背景
    }

    /**
     * Binds the header, the head-icon strip of all roles and the skin background. items holds role
     * JSON strings or PlaceholderEntity cells, and clicks report the item at the clicked position.
     */
    public void bindHeadIcons(final List<Object> items, final RoleCardListener listener, View view, JSONObject jsonObject, int index) {
        bindBaseInfo(view, jsonObject);

        // The search happens only while the field is null, so a later call with a different view
        // keeps using the list found first.
        if (headIconList == null) {
            headIconList = (HorizontalListView) view.findViewById(R.id.head_icon_horizontal_listview);
        }

        if (headIconList != null) {
            // Reusing the adapter lets setItems skip the refresh when sizes and role ids match, so
            // the strip is not rebuilt on every bind.
            if (headIconAdapter != null) {
                headIconAdapter.setItems(items);
            } else {
                headIconAdapter = new HeadIconAdapter();
                headIconAdapter.setItems(items);
                headIconList.setAdapter(headIconAdapter);
            }

            // Replaced on every call so clicks index into the latest items list rather than one
            // captured by an earlier call.
            headIconList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        Object object = items.get(position);
                        listener.onRoleSelected(object, position);
                    }
                }
            });
        }

        String roleName = jsonObject.optString("roleName", "");
        // The name layout is only ever shown here; an empty roleName leaves whatever visibility
        // the layout or an earlier call set.
        if (!TextUtils.isEmpty(roleName)) {
            View nameLayout = view.findViewById(R.id.name_layout);
            if (nameLayout != null) {
                nameLayout.setVisibility(View.VISIBLE);
            }
        }

        View noRoleMsg = view.findViewById(R.id.no_role_msg);
        if (noRoleMsg != null) {
            noRoleMsg.setVisibility(View.GONE);
        }

        //卡背景
        int index1 = index;
        View cardBackground = view.findViewById(R.id.role_card_background);
        SkinManager.getInstance().applyDrawable(cardBackground, "base_role_card_bg", index1);
        //卡背景
    }

    /**
     * Keeps its own copy of entries, each either a JSON string with a data object or a
     * PlaceholderEntity for the add-role cell.
     */
    private class HeadIconAdapter extends BaseAdapter {
        private List<Object> items = new ArrayList<>();

        /**
         * Null input keeps the old list. A different size always replaces the list; equal sizes
         * replace it only if some index holds two strings whose data.roleId differ. Example: old
         * [role 1, role 2] and new [role 1, role 3] are replaced at index 1. Pairs that are not
         * both strings, or that fail to parse, count as unchanged, so a change of only name or
         * icon does not refresh.
         */
        public void setItems(List<Object> items) {
            if (items != null) {
                int size1 = items.size();
                int size2 = this.items.size();

                if (size1 != size2) {
                    this.items.clear();
                    this.items.addAll(items);
                    this.notifyDataSetChanged();
                } else {
                    boolean roleChanged = false;
                    for (int i = 0; i < items.size(); i++) {
                        Object newObj = items.get(i);
                        Object oldObj = this.items.get(i);
                        if (newObj instanceof String && oldObj instanceof String) {
                            String str1 = (String) items.get(i);
                            String str2 = (String) this.items.get(i);

                            try {
                                JSONObject json1 = new JSONObject(str1);
                                json1 = json1.getJSONObject("data");

                                JSONObject json2 = new JSONObject(str2);
                                json2 = json2.getJSONObject("data");

                                long roleId1 = json1.optLong("roleId");
                                long roleId2 = json2.optLong("roleId");

                                if (roleId1 != roleId2) {
                                    roleChanged = true;
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (roleChanged) {
                        this.items.clear();
                        this.items.addAll(items);
                        this.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Placeholder entries get type 1 and the add-role layout; with a type count of 2, the
            // list hands each recycled view back only for its own type.
            return getItem(position) instanceof PlaceholderEntity ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each string entry is parsed again on every call; parse errors and non-string entries
            // leave icon and name empty, and type-1 views are returned without binding anything.
            String roleIcon = "";
            String roleName = "";
            if (getItem(position) instanceof String) {
                String roleJson = (String) getItem(position);
                try {
                    JSONObject jsonObject = new JSONObject(roleJson);
                    jsonObject = jsonObject.getJSONObject("data");
                    roleIcon = jsonObject.optString("roleIcon", "");
                    roleName = jsonObject.optString("roleName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            int type = getItemViewType(position);

            if (convertView == null) {
                if (type == 0) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.home_page_head_icon_item, parent, false);
                } else if (type == 1) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.home_page_add_role_item, parent, false);
                }
            }

            if (type == 0) {
                ImageView iconView = (ImageView) ViewUtils.findView(convertView, R.id.head_avatar);
                TextView roleNameView = (TextView) ViewUtils.findView(convertView, R.id.role_name);

                ImageLoader.getInstance().displayImage(roleIcon, iconView, imageOptions);
                roleNameView.setText(roleName);
            }

            return convertView;
        }
    }

    /**
     * Fills the person-page header: card size by whose page it is, area text, rank star, job,
     * avatar, nobility, total grade, name color, V badge and online state. Both the fragment's
     * page state and the layout's views are used without null checks, except where noted.
     */
    public void bindPersonHeader(HomePageBaseFragment fragment, View personHeaderView, JSONObject roleJson, boolean isRankSearch) {
        String starLevel = roleJson.optString("rankingStar");

        String job = roleJson.optString("job");
        boolean hasJob = roleJson.has("job");
        String jobName = roleJson.optString("jobName");

        String roleIcon = roleJson.optString("roleIcon");
        String nobilityLevel = roleJson.optString("nobilityLevel");

        long userId = roleJson.optLong("userId");
        // Sex comes from the locally known contact for userId; with no contact it stays 0, so the
        // name falls to the V or default color.
        AppContact appContact = AppContactManager.getInstance().getAppContact(userId);
        int sex = 0;
        if (appContact != null) {
            sex = appContact.f_sex;
        }
        boolean hasV = roleJson.has("v");
        String vTip = roleJson.optString("v");
        String totalGrade = roleJson.optString("totalGrade");
        String roleName = roleJson.optString("roleName");
        String roleDesc = roleJson.optString("roleDesc");
        boolean hasOnline = roleJson.has("gameOnline");
        String areaName = roleJson.optString("areaName", "");
        String serverName = roleJson.optString("serverName", "");

        HomePageState state = fragment.getPageState();

        //cardView

        View cardView = personHeaderView.findViewById(R.id.tgt_myrole_card_view);

        int topMargin;
        int cardHeight;

        // Another user's page uses the friend card height and no top margin; the user's own page
        // uses the own-card height plus a top margin.
        if (state.targetUserId != state.selfUserId) {
            cardHeight = (int) AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.smoba_friend_role_card_height);
            topMargin = 0;
        } else {
            topMargin = (int) AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.specify_item_smoba_role_margin_top);
            cardHeight = (int) AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.smoba_my_role_card_height);
        }

        ViewGroup.LayoutParams params = cardView.getLayoutParams();

        // Only LinearLayout and FrameLayout parameters are adjusted; any other parent type keeps
        // its size and margins.
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) params;
            params1.setMargins(0, topMargin, 0, 0);
            params1.height = cardHeight;
            cardView.setLayoutParams(params1);
        } else if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) params;
            params1.setMargins(0, topMargin, 0, 0);
            params1.height = cardHeight;
            cardView.setLayoutParams(params1);
        }

        //invisible view
        View invisibleView = personHeaderView.findViewById(R.id.invisible_view);

        if (state != null && state.targetUserId == state.selfUserId) {
            invisibleView.setVisibility(View.VISIBLE);
        } else {
            invisibleView.setVisibility(View.GONE);
        }

        // Rank search overrides the self check and hides the view in every case.
        if (isRankSearch) {
            invisibleView.setVisibility(View.GONE);
        }

        //area server view
        TextView areaServerView = (TextView) personHeaderView.findViewById(R.id.area_server_view);

        if (state != null && state.targetUserId != state.selfUserId) {
            areaServerView.setVisibility(View.VISIBLE);
            // Joined without a separator, e.g. area "East" and server "S1" show "EastS1", unlike
            // the space used in bindBaseInfo. The fragment tag lets onClick call its
            // onTabReselected.
            areaServerView.setText(areaName + serverName);
            areaServerView.setOnClickListener(this);
            areaServerView.setTag(fragment);
        } else {
            areaServerView.setVisibility(View.GONE);
        }

        // Rank search forces the area text visible even on one's own page, but makes it
        // unclickable and clears its compound drawables.
        if (isRankSearch) {
            areaServerView.setVisibility(View.VISIBLE);
            areaServerView.setText(areaName + serverName);
            areaServerView.setClickable(false);
            areaServerView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        //设置starview
        TextView starView = (TextView) personHeaderView.findViewById(R.id.ranking_star);
        if (TextUtils.isEmpty(starLevel)) {
            starView.setVisibility(View.GONE);
        } else {
            starView.setVisibility(View.VISIBLE);
            starView.setText(starLevel);
        }

        //设置jobView
        TextView jobView = (TextView) personHeaderView.findViewById(R.id.job_name);
        ImageView jobIcon = (ImageView) personHeaderView.findViewById(R.id.job_img);
        jobView.setText(jobName);
        if (hasJob) {
            jobIcon.setVisibility(View.VISIBLE);
            // The icon key is "smoba" plus the job value, e.g. job "3" gives "smoba3"; an unknown
            // key falls back to the smoba0 drawable. Without a job key the icon becomes INVISIBLE
            // and keeps its space.
            if (GameIconRegistry.iconResIds.get("smoba" + job) != null) {
                jobIcon.setBackgroundResource(GameIconRegistry.iconResIds.get("smoba" + job).intValue());
            } else {
                jobIcon.setBackgroundResource(R.drawable.smoba0);
            }
        } else {
            jobIcon.setVisibility(View.INVISIBLE);
        }

        //设置左边大图
        CircleImageView bigIcon = (CircleImageView) personHeaderView.findViewById(R.id.tgt_myrole_iv_role_icon);
        ImageLoader.getInstance().displayImage(roleIcon, bigIcon, imageOptions);

        //设置爵位
        TextView nobilityView = (TextView) personHeaderView.findViewById(R.id.nobility_logo);
        nobilityView.setText(nobilityLevel);

        //设置总分
        TextView totalGradeView = (TextView) personHeaderView.findViewById(R.id.total_grade);
        totalGradeView.setText(totalGrade);

        //设置角色名
        TextView roleNameView = (TextView) personHeaderView.findViewById(R.id.tgt_myrole_tv_role_name);
        // Sex 2 takes priority over the V color; otherwise V users get c2 and everyone else c3.
        if (sex == 2) {
            roleNameView.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.female_color));
        } else {
            if (hasV) {
                roleNameView.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c2));
            } else {
                roleNameView.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c3));
            }
        }
        roleNameView.setText(roleName);

        //设置角色描述
        TextView roleDescView = (TextView) personHeaderView.findViewById(R.id.role_desc);
        roleDescView.setText(roleDesc);

        //设置v标签
        View vIcon = personHeaderView.findViewById(R.id.vip_view);
        // The tip text is carried in the view tag so onClick can show it in a toast.
        if (hasV) {
            vIcon.setVisibility(View.VISIBLE);
            vIcon.setTag(vTip);
            vIcon.setOnClickListener(this);
        } else {
            vIcon.setVisibility(View.GONE);
        }

        //设置在线状态
        View onlineLayout = personHeaderView.findViewById(R.id.online_layout);
        ImageView statusView = (ImageView) personHeaderView.findViewById(R.id.tgt_myrole_iv_server);
        TextView onlineView = (TextView) personHeaderView.findViewById(R.id.tgt_myrole_online_text);
        if (hasOnline) {
            onlineLayout.setVisibility(View.VISIBLE);
            int gameOnline = roleJson.optInt("gameOnline", 0);

            // 2 hides the state icon and shows the in-game text; 1 shows online; any other value,
            // including 0, shows offline.
            if (gameOnline == 1) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageResource(R.drawable.zone_server_state_1);
                onlineView.setVisibility(View.VISIBLE);
                onlineView.setText(R.string.game_online);
            } else if (gameOnline == 2) {
                statusView.setVisibility(View.GONE);
                onlineView.setVisibility(View.VISIBLE);
                onlineView.setText(R.string.game_ongame);
            } else {
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageResource(R.drawable.zone_server_state_2);
                onlineView.setVisibility(View.VISIBLE);
                onlineView.setText(R.string.game_offline);
            }
        } else {
            onlineLayout.setVisibility(View.GONE);
        }
    }

    public void setListener(RoleCardCallback listener) {
        this.listener = listener;
    }

    /**
     * Binds the role info rows, then either rebuilds the avatar carousel or refreshes one avatar,
     * depending on the pager and currentRole. isSelf and the listener are stored first because the
     * adapter and page listener read them later. The layout's rows, arrows and pager views are
     * used without null checks.
     */
    public void bindRoleDisplay(List<Object> items, final RoleCardListener listener, View view, JSONObject jsonObject, Object currentRole, boolean isSelf) {
        isSelfRole = isSelf;
        selectCallback = listener;

        String level = jsonObject.optString("level");
        String areaName = jsonObject.optString("areaName");
        String serverName = jsonObject.optString("serverName");
        String jobName = jsonObject.optString("jobName");
        String guild = jsonObject.optString("guild");
        String gameStatus = jsonObject.optString("gameStatus");
        String areaName2 = jsonObject.optString("areaName2");

        TextView levelView = (TextView) view.findViewById(R.id.tgt_myrole_tv_level);
        TextView serverView = (TextView) view.findViewById(R.id.tgt_myrole_tv_server);
        TextView jobNameView = (TextView) view.findViewById(R.id.job_name);
        TextView guildView = (TextView) view.findViewById(R.id.guild_name);
        TextView gameStatusView = (TextView) view.findViewById(R.id.game_status_view);
        TextView areaName2View = (TextView) view.findViewById(R.id.area_name_2);

        view.findViewById(R.id.cfm_no_role_layout).setVisibility(View.GONE);
        view.findViewById(R.id.tgt_myrole_card_view).setVisibility(View.VISIBLE);

        View divider = view.findViewById(R.id.divider);

        View moveLeft = view.findViewById(R.id.move_role_to_left);
        View moveRight = view.findViewById(R.id.move_role_to_right);
        moveLeft.setOnClickListener(this);
        moveRight.setOnClickListener(this);

        View gameStateAndArea = view.findViewById(R.id.game_status_and_area);

        // role_info becomes INVISIBLE, keeping its space, only when all five of level, job, guild,
        // area and server are empty.
        if (TextUtils.isEmpty(level) && TextUtils.isEmpty(jobName) && TextUtils.isEmpty(guild)
                && TextUtils.isEmpty(areaName) && TextUtils.isEmpty(serverName)) {
            view.findViewById(R.id.role_info).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.role_info).setVisibility(View.VISIBLE);
        }

        // Area and server text follow the same rules as bindBaseInfo, but the whole row also hides
        // when the level is empty too.
        if (TextUtils.isEmpty(areaName) && TextUtils.isEmpty(serverName) && TextUtils.isEmpty(level)) {
            view.findViewById(R.id.area_server_layout).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.area_server_layout).setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(level)) {
                levelView.setVisibility(View.VISIBLE);
                levelView.setText("Lv." + level);
            } else {
                levelView.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(areaName) && TextUtils.isEmpty(serverName)) {
                serverView.setVisibility(View.GONE);
            } else {
                serverView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(areaName)) {
                    serverView.setText(serverName);
                } else {
                    if (TextUtils.equals(areaName, serverName)) {
                        serverView.setText(serverName);
                    } else {
                        serverView.setText(areaName + " " + serverName);
                    }
                }
            }
        }

        if (TextUtils.isEmpty(jobName)) {
            view.findViewById(R.id.job_name_layout).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.job_name_layout).setVisibility(View.VISIBLE);
            jobNameView.setText(jobName);
        }

        if (TextUtils.isEmpty(guild)) {
            view.findViewById(R.id.guild_layout).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.guild_layout).setVisibility(View.VISIBLE);
            guildView.setText(guild);
        }

        // These two only ever show views; empty values leave the visibility set by the layout or
        // by an earlier call.
        if (!TextUtils.isEmpty(gameStatus)) {
            gameStateAndArea.setVisibility(View.VISIBLE);
            gameStatusView.setVisibility(View.VISIBLE);
            gameStatusView.setText(gameStatus);
        }

        if (!TextUtils.isEmpty(areaName2)) {
            gameStateAndArea.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            areaName2View.setVisibility(View.VISIBLE);
            areaName2View.setText(areaName2);
        }

        // Trace: the carousel is rebuilt on the first call (viewPager null) or when currentRole is
        // non-null and not a StringBuilder. With an existing pager and a null currentRole nothing
        // changes. A StringBuilder currentRole carries a role id as text and only refreshes that
        // role's avatar.
        if (viewPager == null || currentRole == null || !(currentRole instanceof StringBuilder)) {
            if (viewPager == null || currentRole != null) {
                currentPosition = 0;
                viewPager = (ScaleViewPager) view.findViewById(R.id.role_display_viewpager);
                roleAdapter = new RoleCardPagerAdapter();
                // Two roles come back doubled, so roleCount and the cycle check see 4; a single
                // role stays 1 and gets the plain adapter.
                items = layoutRolePager(items, moveLeft, moveRight);
                roleCount = items.size();

                if (items.size() > 2) {
                    cyclePagerAdapter = new CyclePagerAdapter(roleAdapter);
                    viewPager.setPagerAdapter(cyclePagerAdapter);
                } else {
                    viewPager.setPagerAdapter(roleAdapter);
                }

                // Roles are set after the adapter is attached and then notified on whichever
                // adapter the pager holds, so the pager recounts its pages.
                roleAdapter.setRoles(items);

                if (items.size() > 2) {
                    cyclePagerAdapter.notifyDataSetChanged();
                } else {
                    roleAdapter.notifyDataSetChanged();
                }

                int itemCount = items.size();
                if (itemCount > 2) {
                    // Starts far from zero on a multiple of the count, so the pager can move both
                    // ways and the first role is centered: 3 roles give 6666 * 3 = 19998, and
                    // 19998 % 3 = 0.
                    int itemPosition = (20000 / itemCount) * itemCount;
                    viewPager.setCurrentItem(itemPosition);
                    currentPosition = itemPosition;
                }

                viewPager.addPageChangeListener(new HomePageBaseViewPager.ViewPagerPageListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Reduces the raw position to a cached page, e.g. roleCount 4 and position
                        // 20001 give page 1. The callback fires only when the position changed,
                        // passing the page's role id tag, or null if that page is not cached, and
                        // always 0 as the index.
                        int realPosition = position % roleCount;
                        View currentView = roleAdapter.getViews().get(realPosition);
                        Object currentRole = null;
                        if (currentView != null) {
                            currentRole = currentView.getTag(R.id.cfm_role_id);
                        }
                        if (position != currentPosition) {
                            currentPosition = position;
                            selectCallback.onRoleSelected(currentRole, 0);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            }
        } else {
            // The role must be known to RoleManager and belong to this binder's game, or the call
            // returns. Only pager children whose role id tag equals the role's id reload their
            // avatar, using the loader's default options rather than imageOptions.
            String roleIdBuilder = ((StringBuilder)currentRole).toString();
            long roleId = JsonUtils.parseLong(roleIdBuilder);

            Role role = RoleManager.getInstance().getRoleByRoleId(roleId);

            if (role == null || role.f_gameId != gameId) {
                return;
            }
            int childCount = viewPager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view1 = viewPager.getChildAt(i);
                if (view1 != null) {
                    Object tag = view1.getTag(R.id.cfm_role_id);
                    if (tag instanceof Long) {
                        long viewRoleId = (Long) tag;
                        if (viewRoleId == role.f_roleId) {
                            CircleImageView imageView = (CircleImageView) view1.findViewById(R.id.role_avatar);
                            ImageLoader.getInstance().displayImage(role.f_roleIcon, imageView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Configures the pager for the role count and returns the list the adapter should use. One
     * role: swiping off, no cycle, arrows hidden. Two: cycling with three visible, 70 dp arrows,
     * and the list doubled. Three or more: cycling with 30 dp arrows; three show three pages with
     * max offset 2, four or more show four with offset 3. An empty list changes nothing.
     */
    private List<Object> layoutRolePager(List<Object> items, View moveLeft, View moveRight) {
        if (items.size() == 1) {
            viewPager.setSwipeDisabled(true);
            viewPager.setVisibleCount(1);
            viewPager.setCycle(false);
            moveLeft.setVisibility(View.INVISIBLE);
            moveRight.setVisibility(View.INVISIBLE);
        } else if (items.size() == 2) {
            viewPager.setCycle(true);
            viewPager.setSwipeDisabled(false);
            viewPager.setVisibleCount(3);
            viewPager.setMaxOffset(1);

            // Center paddings are given in dp and converted to px; the two-role case uses uneven
            // side paddings and a smaller upward shift than the three-or-more case.
            int centerPadLeft = ImageOptions.dpToPx(context, 10);
            int centerPadRight = ImageOptions.dpToPx(context, 120);
            int centerPadTop = ImageOptions.dpToPx(context, -104);

            viewPager.setCenterPadLeft(centerPadLeft);
            viewPager.setCenterPadRight(centerPadRight);
            viewPager.setCenterPadTop(centerPadTop);

            moveLeft.setVisibility(View.VISIBLE);
            moveRight.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams leftParams = moveLeft.getLayoutParams();
            leftParams.width = ImageOptions.dpToPx(context, 70);
            moveLeft.setLayoutParams(leftParams);

            ViewGroup.LayoutParams rightParams = moveRight.getLayoutParams();
            rightParams.width = ImageOptions.dpToPx(context, 70);
            moveRight.setLayoutParams(rightParams);

            // Two roles are doubled so the cycling pager has enough pages
            List<Object> duplicate = new ArrayList<>();
            duplicate.addAll(items);
            duplicate.addAll(items);
            items = duplicate;

        } else if (items.size() > 2) {
            viewPager.setCycle(true);
            viewPager.setSwipeDisabled(false);
            if (items.size() == 3) {
                viewPager.setMaxOffset(2);
                viewPager.setVisibleCount(3);
            } else {
                viewPager.setMaxOffset(3);
                viewPager.setVisibleCount(4);
            }


            int centerPadLeft = ImageOptions.dpToPx(context, 43);
            int centerPadRight = ImageOptions.dpToPx(context, 43);
            int centerPadTop = ImageOptions.dpToPx(context, -187);

            viewPager.setCenterPadLeft(centerPadLeft);
            viewPager.setCenterPadRight(centerPadRight);
            viewPager.setCenterPadTop(centerPadTop);

            moveLeft.setVisibility(View.VISIBLE);
            moveRight.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams leftParams = moveLeft.getLayoutParams();
            leftParams.width = ImageOptions.dpToPx(context, 30);
            moveLeft.setLayoutParams(leftParams);

            ViewGroup.LayoutParams rightParams = moveRight.getLayoutParams();
            rightParams.width = ImageOptions.dpToPx(context, 30);
            moveRight.setLayoutParams(rightParams);
        }

        return items;
    }

    /**
     * Handles the area text, the V badge, both carousel arrows and, through the default branch,
     * every carousel avatar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_server_view:
                Object fragment = v.getTag();
                // The fragment was stored as the tag by bindPersonHeader; any other tag is
                // ignored.
                if (fragment != null && fragment instanceof HomePageBaseFragment) {
                    HomePageBaseFragment fragment1 = (HomePageBaseFragment) fragment;
                    fragment1.onTabReselected();
                }
                break;

            case R.id.vip_view:
                Object vTipObj = v.getTag();
                if (vTipObj instanceof String) {
                    String vTip = (String) vTipObj;
                    Rect frame = new Rect();
                    v.getGlobalVisibleRect(frame);
                    int left = frame.left;
                    int top = frame.top;

                    LayoutInflater inflater = LayoutInflater.from(context);
                    View tipView = inflater.inflate(R.layout.vip_toast_layout, null);
                    TextView tipTextView = (TextView) tipView.findViewById(R.id.vip_tip);
                    tipTextView.setText(vTip);

                    // Measured with the screen size as upper bounds so its width and height are
                    // known before placing it.
                    tipView.measure(View.MeasureSpec.makeMeasureSpec(ImageOptions.getScreenWidth(context), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(ImageOptions.getScreenHeight(context), View.MeasureSpec.AT_MOST));
                    int tipHeight = tipView.getMeasuredHeight();
                    int tipWidth = tipView.getMeasuredWidth();

                    int vIconWidth = v.getWidth();
                    int vIconHeight = v.getHeight();

                    // Centers the tip over the icon, shifted 10 px left, and places it above the
                    // icon: left 500, tip width 200, a 40 by 40 icon at top 800 and tip height 60
                    // give x = 500 - 100 + 20 - 10 = 410 and y = 800 - 60 - 40 = 700.
                    TGTToast.showToast(tipView, left - tipWidth/2 + vIconWidth/2 - 10, top - tipHeight - vIconHeight, 0);
                }
                break;

            case R.id.move_role_to_left:
                // The left arrow moves to the next page and the right arrow to the previous one;
                // currentPosition itself is updated by the page listener once the page is
                // selected.
                viewPager.setCurrentItem(currentPosition + 1);
                break;

            case R.id.move_role_to_right:
                viewPager.setCurrentItem(currentPosition - 1);
                break;

            // Avatar clicks need both tags set by instantiateItem. A tap on the centered role of
            // one's own list reports it to listener; otherwise a tap on a direct neighbor moves
            // one page toward it, and any other tap does nothing.
            default:
                // The adapter count is the number of parsed roles, which matches the items only
                // when every entry parsed.
                int itemCount = roleAdapter.getCount();
                int realRoleIndex = currentPosition % itemCount;

                Object positionObj = v.getTag(R.id.cfm_role_position);
                Object roleIdObj = v.getTag(R.id.cfm_role_id);

                if (positionObj instanceof Integer && roleIdObj instanceof Long) {
                    int clickPosition = (Integer) positionObj;
                    long roleId = (Long) roleIdObj;

                    if (clickPosition == realRoleIndex && listener != null && isSelfRole) {
                        try {
                            JSONObject object = new JSONObject();
                            // The role id travels as a string, e.g. 123 becomes {"roleId":"123"}.
                            object.put("roleId", "" + roleId);
                            listener.onDataParsed(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                    int nextRoleIndex = (realRoleIndex + 1) % itemCount;
                    // Java's remainder keeps the sign of the dividend, so index 0 gives -1 and is
                    // wrapped: with 3 roles, the previous of 0 is 2 and the next is 1.
                    int preRoleIndex = (realRoleIndex - 1) % itemCount;
                    if (preRoleIndex < 0) {
                        preRoleIndex += itemCount;
                    }

                    if (clickPosition == nextRoleIndex) {
                        viewPager.setCurrentItem(currentPosition + 1);
                    } else if (clickPosition == preRoleIndex) {
                        viewPager.setCurrentItem(currentPosition - 1);
                    }
                }
                break;
        }
    }

    /**
     * Turns role JSON strings into RoleItems and avatar pages, caching inflated pages in views so
     * a detached page can be reattached rather than inflated again.
     */
    class RoleCardPagerAdapter extends PagerAdapter {
        private List<RoleItem> roles = new ArrayList<>();
        private boolean hasInstantiated = false;
        private SparseArray<View> views = new SparseArray<>();

        public SparseArray<View> getViews() {
            return views;
        }

        /**
         * Cached pages are cleared along with the roles so no stale avatar is reused. Non-string
         * entries and entries without a data object are skipped. For one's own roles the main flag
         * comes from RoleManager and stays false for an unknown role; otherwise it comes from
         * isMainRole.
         */
        public void setRoles(List<Object> items) {
            if (items != null) {
                views.clear();
                roles.clear();
                for (Object item : items) {
                    if (item instanceof String) {
                        String json = (String) item;
                        RoleItem roleItem = new RoleItem();

                        try {
                            JSONObject object = new JSONObject(json);
                            object = object.optJSONObject("data");
                            if (object != null) {
                                roleItem.roleId = JsonUtils.parseLong(object.optString("roleId"));
                                roleItem.iconUrl = object.optString("roleIcon");
                                roleItem.name = object.optString("roleName");
                                if (isSelfRole) {
                                    Role role = RoleManager.getInstance().getRoleByRoleId(roleItem.roleId);
                                    if (role != null) {
                                        roleItem.isMain = role.f_isMainRole;
                                    }
                                } else {
                                    roleItem.isMain = object.optBoolean("isMainRole");
                                }

                                roles.add(roleItem);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return roles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            hasInstantiated = true;
            // The cached page at position modulo the role count is reattached only while it has no
            // parent; if it is missing or still attached, a new page is built from
            // roles.get(position), so position must be below the role count at that point.
            View view = views.get(position % roles.size());

            if (view != null && view.getParent() == null) {
                container.addView(view, 0);
            } else {
                RoleItem roleItem = roles.get(position);

                // Page 0 uses the main layout and a 2 dp border for every role; other pages use
                // the minor layout and a 2 dp border only for the main role, 0 dp otherwise.
                if (position == 0) {
                    LayoutInflater inflater = LayoutInflater.from(AppInitializer.getInstance().getContext());
                    view = inflater.inflate(R.layout.cfm_main_role_avatar_layout, container, false);

                    CircleImageView avatar = (CircleImageView) ViewUtils.findView(view, R.id.role_avatar);
                    ImageLoader.getInstance().displayImage(roleItem.iconUrl, avatar, imageOptions);

                    TextView name = (TextView) ViewUtils.findView(view, R.id.role_name);
                    View tag = ViewUtils.findView(view, R.id.main_role_tag);

                    if (roleItem.isMain) {
                        tag.setVisibility(View.VISIBLE);
                        avatar.setBorderWidth(ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 2));
                        avatar.setBorderColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.orange));
                    } else {
                        tag.setVisibility(View.GONE);
                        avatar.setBorderWidth(ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 2));
                        avatar.setBorderColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.white));
                    }

                    name.setText(roleItem.name);

                    if (roles.size() > 1) {
                        viewPager.applyCenterPadding(view);
                    }

                    // Role id and position tags go on both the avatar and the page: onClick reads
                    // the avatar's, while the page listener and the avatar refresh in
                    // bindRoleDisplay read the page's.
                    avatar.setTag(R.id.cfm_role_id, roleItem.roleId);
                    avatar.setTag(R.id.cfm_role_position, position);

                    view.setTag(R.id.cfm_role_id, roleItem.roleId);
                    view.setTag(R.id.cfm_role_position, position);

                    container.addView(view, 0);

                    avatar.setOnClickListener(RoleCardBinder.this);

                    views.put(position, view);
                } else {
                    LayoutInflater inflater = LayoutInflater.from(AppInitializer.getInstance().getContext());
                    view = inflater.inflate(R.layout.cfm_minor_role_avatar_layout, container, false);

                    CircleImageView avatar = (CircleImageView) ViewUtils.findView(view, R.id.role_avatar);
                    ImageLoader.getInstance().displayImage(roleItem.iconUrl, avatar, imageOptions);

                    TextView name = (TextView) ViewUtils.findView(view, R.id.role_name);
                    View tag = ViewUtils.findView(view, R.id.main_role_tag);

                    name.setText(roleItem.name);

                    if (roleItem.isMain) {
                        tag.setVisibility(View.VISIBLE);
                        avatar.setBorderWidth(ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 2));
                        avatar.setBorderColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.orange));
                    } else {
                        tag.setVisibility(View.GONE);
                        avatar.setBorderWidth(ImageOptions.dpToPx(AppInitializer.getInstance().getContext(), 0));
                        avatar.setBorderColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.white));
                    }

                    if (roles.size() > 1) {
                        viewPager.applyCenterPadding(view);
                    }

                    avatar.setTag(R.id.cfm_role_id, roleItem.roleId);
                    avatar.setTag(R.id.cfm_role_position, position);

                    view.setTag(R.id.cfm_role_id, roleItem.roleId);
                    view.setTag(R.id.cfm_role_position, position);

                    container.addView(view, 0);

                    avatar.setOnClickListener(RoleCardBinder.this);

                    views.put(position, view);
                }
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            if (hasInstantiated) {
                View view = (View)obj;
                views.put(position, view);
            }
            container.removeView((View) obj);
        }

        class RoleItem {
            /**
             * Parsed from data.roleId; a value JsonUtils cannot read becomes whatever parseLong
             * returns, and that id then serves as the tag for clicks and refreshes.
             */
            public long roleId;
            public String iconUrl;
            public String name;
            public boolean isMain;
        }
    }

    /**
     * Saves a downloaded card background to its cache path and stores its URL for the card index,
     * so loadCardBackground can find both when later data has no URL.
     */
    class CardImageListener implements ImageLoadingListener {
        private String url;
        private String cachePath;
        private int position;
        private View targetView;

        public CardImageListener(View targetView, String url, String cachePath, int position) {
            this.url = url;
            this.cachePath = cachePath;
            this.position = position;
            this.targetView = targetView;
        }

        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            StatReporter.log("loading failed2;url=" + s);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if (bitmap == null) {
                StatReporter.log("bitmap2=null;url=" + s);
            }
            // Saving happens only with a bitmap and a non-empty path; the preference key matches
            // the one loadCardBackground reads, and the target view's tag gets the bitmap just as
            // on the disk-cache path.
            if (bitmap != null && cachePath != null && !TextUtils.isEmpty(cachePath)) {
                BitmapUtils.saveBitmap(bitmap, cachePath, Bitmap.CompressFormat.PNG);
                String keyName = "common_role_card_bg_" + position;
                AppPrefs.getInstance().putString(keyName, url);
                targetView.setTag(bitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            StatReporter.log("loading cancel3");
        }
    }
}
