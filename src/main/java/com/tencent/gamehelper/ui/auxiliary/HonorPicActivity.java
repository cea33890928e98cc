/*
 * loadPics reads every stored picture into groupedPics and, through selectRolePics, builds the
 * shown role's list; onCreate runs it before the role view and pager are built, so the role is
 * resolved before they use it. Ticks arrive as KeyIndex notifications that toggle entries in
 * choiceMap and refresh the button text. onAction either returns the ticked files or deletes the
 * ticked pictures and reloads, then flips manage mode and announces the new mode with a BoolFlag
 * post. Picking another role rebuilds the role's list and posts ON_STG_HONOR_PIC_AVAIL.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tencent.base.notification.NotificationCenter;
import com.tencent.base.notification.NotificationListener;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.HonorPicStorage;
import com.tencent.gamehelper.view.pagerindicator.TabPageIndicator;
import com.tencent.honor_img.HonorPicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game album: the honor screenshots saved on this phone (HonorPicStorage), grouped by the
 * role's open id and then by picture kind, shown for one role in tabs of HonorPicFragments (all,
 * penta, quadra, triple kills, legendary, MVP). The fragments read the groups from here and post
 * the pictures the user ticks (KeyIndex); this screen keeps the ticked ids in the choice map they
 * share.
 *
 * Opened to browse (launch), the button toggles manage mode, in which the ticked pictures can be
 * deleted. Opened to pick pictures for a post (launchForResult), the ticks start on and the button
 * returns the ticked pictures' files as the "sharePicPath" string array.
 */
public class HonorPicActivity extends BaseActivity implements HonorRoleInfoView.RoleSelectListener {
    /** How many pictures a post may still take. */
    public static int choiceLimit = 9;
    private static final String[] TAB_TITLES = {"全部", "五杀", "四杀", "三杀", "超神", "MVP"};

    /** Pictures by open id, then by picture kind (GameEvent value). */
    public Map<String, Map<Integer, ArrayList<HonorPicInfo>>> groupedPics = new HashMap<>();
    /** All pictures of the shown role, newest first; null when it has none. */
    public List<HonorPicInfo> honorPicList;
    /** True once the pictures were read, so an empty list shows the empty text. */
    public boolean dataLoaded;

    private Role role;
    /**
     * Set from the "share_action" extra; a share launch also starts in manage mode so pictures can
     * be ticked at once.
     */
    private boolean shareAction;
    /**
     * Manage mode: pages are created with it as "is_manager_on", and later changes reach them
     * through the BoolFlag post.
     */
    private boolean manager;
    /** Ticked pictures: image id to picture kind. */
    private final HashMap<String, Object> choiceMap = new HashMap<>();
    private Button actionButton;

    public static void launch(Context context) {
        Intent intent = new Intent(context, HonorPicActivity.class);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchForResult(Activity activity, int requestCode, int count) {
        Intent intent = new Intent(activity, HonorPicActivity.class);
        intent.putExtra("share_action", true);
        intent.putExtra("choice_limit", count);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_honor_pic);
        setTitle(R.string.discover_honor_title);
        shareAction = getIntent().getBooleanExtra("share_action", false);
        if (shareAction) {
            // Without a "choice_limit" extra the limit keeps its current value.
            choiceLimit = getIntent().getIntExtra("choice_limit", choiceLimit);
            manager = true;
        }
        loadPics();

        HonorRoleInfoView roleView = new HonorRoleInfoView(this, (ViewGroup) findViewById(R.id.honor_role_container));
        roleView.setRoleSelectListener(this);
        // role is already set here, since loadPics resolved it through selectRolePics.
        roleView.bindRole(groupedPics, role);
        List<Role> roles = RoleManager.getInstance().getRolesByGameId(getGameId());
        roleView.setAreaSwitchVisible(roles == null || roles.size() <= 1);

        ViewPager pager = (ViewPager) findViewById(R.id.honor_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each tab gets its index, the mode at the time the page is made and the shared
                // choice map.
                Bundle args = new Bundle();
                args.putInt("TAB_ID", position);
                args.putBoolean("is_manager_on", manager);
                args.putSerializable("CHOICEID_MAP_KEY", choiceMap);
                HonorPicFragment fragment = new HonorPicFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
        ((TabPageIndicator) findViewById(R.id.honor_tab_indicator)).setViewPager(pager);

        actionButton = (Button) findViewById(R.id.honor_action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
            }
        });
        updateActionButton();
        // Registered here and removed in onDestroy, so ticks stop reaching a destroyed screen.
        NotificationCenter.getInstance().addListener(OpenStateHelper.KeyIndex.class, choiceListener);
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeListener(OpenStateHelper.KeyIndex.class, choiceListener);
        super.onDestroy();
    }

    private int getGameId() {
        return UserConfigManager.getInstance().getInt("key_current_selected_game_id");
    }

    /** The role whose pictures are shown: the one picked, else the main role of the current game. */
    public Role resolveRole() {
        if (role == null) {
            role = RoleManager.getInstance().getMainRoleByGameId(getGameId());
        }
        return role;
    }

    public String getOpenId(Role role) {
        // A missing role or open id becomes "", the same key loadPics uses for pictures stored
        // without an open id, so those pictures still show for such a role.
        return role == null || role.f_openId == null ? "" : role.f_openId;
    }

    public boolean isShareAction() {
        return shareAction;
    }

    /** True while another picture may still be ticked. */
    public boolean isOverLimit() {
        return choiceMap.size() < choiceLimit;
    }

    private void loadPics() {
        // Cleared first, so a reload after a delete does not keep the deleted pictures.
        groupedPics.clear();
        for (HonorPicInfo info : HonorPicStorage.getInstance().getAllItem()) {
            String openId = info.f_openId == null ? "" : info.f_openId;
            Map<Integer, ArrayList<HonorPicInfo>> byType = groupedPics.get(openId);
            if (byType == null) {
                byType = new HashMap<>();
                groupedPics.put(openId, byType);
            }
            // Pictures are grouped by f_imageType; a kind seen for the first time gets a new list.
            ArrayList<HonorPicInfo> list = byType.get(info.f_imageType);
            if (list == null) {
                list = new ArrayList<>();
                byType.put(info.f_imageType, list);
            }
            list.add(info);
        }
        selectRolePics();
        dataLoaded = true;
    }

    private void selectRolePics() {
        String openId = getOpenId(resolveRole());
        // Reset before the scan, so a role with no pictures ends with null, not the previous
        // role's list.
        honorPicList = null;
        for (HonorPicInfo info : HonorPicStorage.getInstance().getAllItem()) {
            if (openId.equals(info.f_openId == null ? "" : info.f_openId)) {
                if (honorPicList == null) {
                    honorPicList = new ArrayList<>();
                }
                honorPicList.add(info);
            }
        }
    }

    @Override
    public void onRoleSelected(Role role) {
        this.role = role;
        selectRolePics();
        EventCenter.getInstance().postEvent(EventId.ON_STG_HONOR_PIC_AVAIL, (Object) null);
    }

    private void onAction() {
        if (shareAction) {
            ArrayList<String> paths = new ArrayList<>();
            for (HonorPicInfo info : chosenPics()) {
                // The local file is preferred; a picture with an empty path sends its image URL
                // instead.
                paths.add(!TextUtils.isEmpty(info.f_honorPicPath) ? info.f_honorPicPath : info.f_imageUrl);
            }
            Intent data = new Intent();
            data.putExtra("sharePicPath", paths.toArray(new String[0]));
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // The delete step runs only in manage mode with at least one tick; with none ticked the
        // button just leaves manage mode.
        if (manager && !choiceMap.isEmpty()) {
            for (HonorPicInfo info : chosenPics()) {
                HonorPicStorage.getInstance().del(info, false);
            }
            OpenStateHelper.SwitchState removed = new OpenStateHelper.SwitchState();
            removed.enabled = true;
            // The copy keeps the removed ids for listeners, because choiceMap is cleared right
            // after the post.
            removed.extras = new HashMap<>(choiceMap);
            NotificationCenter.getInstance().post(removed);
            choiceMap.clear();
            loadPics();
            EventCenter.getInstance().postEvent(EventId.ON_STG_HONOR_PIC_AVAIL, (Object) null);
        }
        // Runs after either branch: browse mode enters manage mode, and a delete or an empty
        // "done" leaves it.
        manager = !manager;
        NotificationCenter.getInstance().post(new OpenStateHelper.BoolFlag(manager));
        updateActionButton();
    }

    private List<HonorPicInfo> chosenPics() {
        List<HonorPicInfo> chosen = new ArrayList<>();
        // Every role's groups are searched, so a ticked id is found whatever role's group holds
        // it.
        for (Map<Integer, ArrayList<HonorPicInfo>> byType : groupedPics.values()) {
            for (List<HonorPicInfo> list : byType.values()) {
                for (HonorPicInfo info : list) {
                    if (choiceMap.containsKey(info.f_imageId)) {
                        chosen.add(info);
                    }
                }
            }
        }
        return chosen;
    }

    private void updateActionButton() {
        if (shareAction) {
            actionButton.setText(getString(R.string.discover_honor_done) + " (" + choiceMap.size() + "/" + choiceLimit + ")");
        } else if (manager) {
            // In manage mode the button reads delete once something is ticked and done while
            // nothing is.
            actionButton.setText(choiceMap.isEmpty() ? getString(R.string.discover_honor_done) : getString(R.string.discover_honor_delete));
        } else {
            actionButton.setText(R.string.discover_honor_manage);
        }
    }

    private final NotificationListener<OpenStateHelper.KeyIndex> choiceListener = new NotificationListener<OpenStateHelper.KeyIndex>() {
        @Override
        public void onNotification(OpenStateHelper.KeyIndex picked) {
            // A second notice for the same key unticks it, so each notice toggles one picture.
            if (choiceMap.containsKey(picked.key)) {
                choiceMap.remove(picked.key);
            } else {
                choiceMap.put(picked.key, picked.index);
            }
            // The button is updated on the UI thread whatever thread posted the notice.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateActionButton();
                }
            });
        }
    };
}
