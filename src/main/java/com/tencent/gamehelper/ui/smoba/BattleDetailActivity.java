/*
 * Shows the details of one finished match on two tabbed pages and lets the user share an image of
 * the page in front. launch packs the match ids into the intent, and onCreate reads them, builds
 * the tabs and the pager, then queues a network request with them. The reply is parsed on the UI
 * thread into match info, per-team totals and per-player data. buildPlayers orders the players
 * with the local player first, then their teammates, then the other team, and the result is pushed
 * into the page-0 fragment. The adapter remembers the page in front, and the share button uses it
 * to pick which fragment draws the bitmap.
 */
package com.tencent.gamehelper.ui.smoba;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.FragmentStatePagerAdapter;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.BattleDetailNetScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.smoba.data.BattleData;
import com.tencent.gamehelper.ui.smoba.data.EffectTeamItem;
import com.tencent.gamehelper.ui.smoba.data.EquipInfoData;
import com.tencent.gamehelper.ui.smoba.data.GamerData;
import com.tencent.gamehelper.ui.smoba.data.GlobalData;
import com.tencent.gamehelper.ui.smoba.data.TeamEffectData;
import com.tencent.gamehelper.ui.smoba.data.TeamInfoData;
import com.tencent.gamehelper.ui.smoba.share.ImageShareActivity;
import com.tencent.gamehelper.view.TabIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BattleDetailActivity extends BaseActivity implements EventListener {
    private ViewPager viewPager;
    private BattlePagerAdapter pagerAdapter;
    private TabIndicator<String> tabIndicator;
    /**
     * Tab titles in page order: index 0 is the page getItem fills with SmobaBattleFragment and
     * index 1 the page it fills with BattlePeformanceFragment. The array's length is also the
     * adapter's page count, so tabs and pages stay in step.
     */
    private static final String[] tabTitles = new String[]{"战绩", "表现"};

    // 进入来源
    private int gameId;
    /**
     * Match identifiers taken from the launch intent or from the saved state; requestBattleDetail
     * passes all of them except gameId to BattleDetailNetScene.
     */
    private long roleId;
    private int gameSvrId;
    private int relaySvrId;
    private int gameSeq;
    private int pvpType;

    private String heroUrl;
    /**
     * URL template from the reply whose "*" is replaced by each equipment id in parseEquipments,
     * so it must be assigned before the player arrays are parsed.
     */
    private String equipmentUrl;
    private String equiDetailUrl;

    private AccountMgr.PlatformAccountInfo platformAccount;

    /**
     * Filled in place by the reply handler, whereas blueStats and redStats are replaced by new
     * objects from parseTeamStats.
     */
    private GlobalData battleInfo = new GlobalData();
    /**
     * Display list built by buildPlayers: the local player's entry comes first, then the rest of
     * their team, then the opposing team.
     */
    private List<BattleData> players = new ArrayList<>();
    private TeamInfoData blueStats = new TeamInfoData();
    private TeamInfoData redStats = new TeamInfoData();
    /**
     * Size of the local player's team; buildPlayers compares merged-list indexes against it to
     * tell teammates from opponents.
     */
    private int myTeamCount = 0;

    /**
     * Starts the detail screen for one match. The six ids travel as extras (the role id as a long,
     * the others as ints), and onCreate reads each one with a default of 0.
     */
    public static void launch(Context context, int gameId, long roleId, int gameSvrId, int relaySvrId, int gameSeq, int pvpType) {
        Intent intent = new Intent(context, BattleDetailActivity.class);
        intent.putExtra(GAMEID_DATA, gameId);
        intent.putExtra(ROLEID_DATA, roleId);
        intent.putExtra(GAMESVRID_DATA, gameSvrId);
        intent.putExtra(RELAYSVRID_DATA, relaySvrId);
        intent.putExtra(GAMESEQ_DATA, gameSeq);
        intent.putExtra(PVPTPYE_DATA, pvpType);

        Log.i("jdoe", String.format("gameId:%d, roleId:%d, gameSvrId:%d, relaySrvId:%d, gameSeq:%d, pvpType:%d", gameId, roleId, gameSvrId, relaySvrId, gameSeq, pvpType));

        context.startActivity(intent);
    }

    /**
     * Each key names the same id both as an intent extra and inside the saved-state bundle.
     */
    private static final String GAMEID_DATA = "GAMEID_DATA";
    private static final String ROLEID_DATA = "ROLEID_DATA";
    private static final String GAMESVRID_DATA = "GAMESVRID_DATA";
    private static final String RELAYSVRID_DATA = "RELAYSVRID_DATA";
    private static final String GAMESEQ_DATA = "GAMESEQ_DATA";
    private static final String PVPTPYE_DATA = "PVPTPYE_DATA";

    private Bundle stateBundle = new Bundle();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        stateBundle.putInt(GAMEID_DATA, gameId);
        stateBundle.putLong(ROLEID_DATA, roleId);
        stateBundle.putInt(GAMESVRID_DATA, gameSvrId);
        stateBundle.putInt(RELAYSVRID_DATA, relaySvrId);
        stateBundle.putInt(GAMESEQ_DATA, gameSeq);
        stateBundle.putInt(PVPTPYE_DATA, pvpType);
        // The ids go into one nested bundle stored under the class's simple name, and
        // onRestoreInstanceState reads it back under that same key.
        outState.putBundle(BattleDetailActivity.class.getSimpleName(), stateBundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getBundle gives null when nothing was stored under the key, so the fields are left
            // as they are in that case.
            stateBundle = savedInstanceState.getBundle(BattleDetailActivity.class.getSimpleName());
            if (stateBundle != null) {
                gameId = stateBundle.getInt(GAMEID_DATA);
                roleId = stateBundle.getLong(ROLEID_DATA);
                gameSvrId = stateBundle.getInt(GAMESVRID_DATA);
                relaySvrId = stateBundle.getInt(RELAYSVRID_DATA);
                gameSeq = stateBundle.getInt(GAMESEQ_DATA);
                pvpType = stateBundle.getInt(PVPTPYE_DATA);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battle_detail);

        if (this.getSupportActionBar() != null) this.getSupportActionBar().hide();

        // A missing extra reads as 0, the same default for every id.
        gameId = getIntent().getIntExtra(GAMEID_DATA, 0);
        roleId = getIntent().getLongExtra(ROLEID_DATA, 0);
        gameSvrId = getIntent().getIntExtra(GAMESVRID_DATA, 0);
        relaySvrId = getIntent().getIntExtra(RELAYSVRID_DATA, 0);
        gameSeq = getIntent().getIntExtra(GAMESEQ_DATA, 0);
        pvpType = getIntent().getIntExtra(PVPTPYE_DATA, 0);

        initViews();

        platformAccount = AccountMgr.getInstance().getPlatformAccountInfo();

        // Sent last because the reply handler writes into pagerAdapter and viewPager, which
        // initViews has just created.
        requestBattleDetail();
    }

    private void initViews() {
        tabIndicator = (TabIndicator) findViewById(R.id.wzryPageIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.viewShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCurrentFragment();
            }
        });

        // Each tab is inflated from the given layout; the selected tab gets the gold colour and
        // fake-bold text, and the others return to dark grey with normal weight.
        tabIndicator.setTabLayout(R.layout.tab_smoba_battle_detail, new TabIndicator.TabViewBinder() {
            @Override
            public void bindView(View view, int position, Object data, boolean select) {
                view.setSelected(select);

                if (data != null) {
                    TextView tv = (TextView) view.findViewById(R.id.tabName);
                    tv.setText(data.toString());

                    if (select) {
                        tv.setTextColor(Color.parseColor("#C39054"));
                        tv.getPaint().setFakeBoldText(true);
                    } else {
                        tv.setTextColor(Color.parseColor("#333333"));
                        tv.getPaint().setFakeBoldText(false);
                    }
                }
            }
        });

        tabIndicator.setTabs(Arrays.asList(tabTitles));
        pagerAdapter = new BattlePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabIndicator.setViewPager(viewPager);
    }

    /**
     * Returns the field itself, so callers see the entries buildPlayers adds after this call.
     */
    public List<BattleData> getPlayers() {
        return players;
    }

    public int getMyTeamCount() {
        return myTeamCount;
    }

    public String getHeroUrl() {
        return heroUrl;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void eventProc(EventId eventId, Object eventObj) {
    }

    /**
     * Picks the bitmap source by the type of the page in front. When no page has become primary
     * yet, or the fragment returns a null bitmap, nothing is shared.
     */
    private void shareCurrentFragment() {
        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment instanceof BattlePeformanceFragment) {
            Bitmap bitmap = ((BattlePeformanceFragment) fragment).createShareBitmap();
            if (bitmap != null) {
                ImageShareActivity.startShareWithBitmap(this, "我的表现", bitmap);
            }

        } else if (fragment instanceof SmobaBattleFragment) {
            Bitmap bitmap = ((SmobaBattleFragment) fragment).createShareBitmap();
            if (bitmap != null) {
                ImageShareActivity.startShareWithBitmap(this, "我的战绩", bitmap);
            }
        }
    }

    /**
     * Page adapter that also tracks which fragment is currently primary, the one
     * shareCurrentFragment reads.
     */
    private static class BattlePagerAdapter extends FragmentStatePagerAdapter {
        private Fragment currentFragment;

        public BattlePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment per call; FragmentStatePagerAdapter calls this only when it
            // holds no instance for the position.
            BaseContentFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new SmobaBattleFragment();
                    break;
                case 1:
                    fragment = new BattlePeformanceFragment();
                    break;
                case 2:
                    fragment = new DumpFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }
    }

    private void requestBattleDetail() {
        // Sends everything but gameId; the callback may arrive off the main thread, so its work is
        // posted to the UI thread before any view or fragment is touched.
        final BattleDetailNetScene netScene = new BattleDetailNetScene(roleId, gameSvrId, relaySvrId, gameSeq, pvpType);
        netScene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int retCode, final String msg, final JSONObject dataObj, final Object custom) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a reply where both the error code and the return code are 0 is
                        // parsed; any other reply changes nothing on screen.
                        if (errCode == 0 && retCode == 0) {
                            if (dataObj == null) {
                                return;
                            }
                            // The payload sits under "data"; without it, none of the fields are
                            // updated and no fragment is fed.
                            JSONObject data = dataObj.optJSONObject("data");
                            if (data != null) {
                                battleInfo.eventTime = data.optString("eventtime");
                                battleInfo.usedTime = data.optInt("usedtime");
                                battleInfo.pvpTypeName = data.optString("pvpTypename");
                                battleInfo.mapName = data.optString("mapName");
                                String myPlayCamp = data.optString("myPlayCamp");
                                // Read before the camp arrays because parsePlayers calls
                                // parseEquipments, which builds icon URLs from equipmentUrl.
                                heroUrl = data.optString("heroUrl");
                                equipmentUrl = data.optString("equipmentUrl");
                                equiDetailUrl = data.optString("equiDetailUrl");

                                JSONObject blueDataObj = data.optJSONObject("dataBlue");
                                // Blue's totals are marked as a win and red's as a loss through
                                // the second argument.
                                blueStats = parseTeamStats(blueDataObj, true);

                                JSONObject redDataObj = data.optJSONObject("dataRed");
                                redStats = parseTeamStats(redDataObj, false);

                                JSONArray blueCamp = data.optJSONArray("acntcampBlue");
                                List<GamerData> inBlues = parsePlayers(blueCamp);
                                JSONArray redCamp = data.optJSONArray("acntcampRed");
                                List<GamerData> inReds = parsePlayers(redCamp);

                                // Must follow both parseTeamStats calls, because buildPlayers
                                // attaches blueStats or redStats to each entry.
                                buildPlayers(inBlues, inReds, myPlayCamp);

                                // Fetches the page-0 fragment so the parsed results can be pushed
                                // into it, making it now if the pager has not laid out its pages yet.
                                // The cast holds because getItem creates a SmobaBattleFragment for
                                // position 0.
                                pagerAdapter.startUpdate(viewPager);
                                SmobaBattleFragment fragment = (SmobaBattleFragment) pagerAdapter.instantiateItem(viewPager, 0);
                                pagerAdapter.finishUpdate(viewPager);
                                fragment.setBattles(players, myTeamCount, heroUrl, equiDetailUrl);
                                fragment.showMatchHeader(battleInfo);
                            }
                        }
                    }
                });
            }
        });

        // Queued for sending; the callback above runs when the request ends.
        NetSceneQueue.getInstance().addScene(netScene);
    }

    /**
     * 建立一个己方，其他玩家的对战列表，作为界面展示
     */
    private void buildPlayers(List<GamerData> blues, List<GamerData> reds, String camp) {

        // Puts the local player's team first in a merged list. Example: camp "red" with five red
        // and five blue players, self at red index 2: the merged list is reds 0-4 then blues 5-9
        // and myTeamCount is 5. players then holds merged entry 2, then 0, 1, 3, 4 with redStats,
        // then 5-9 with blueStats.
        int myteamBeginIndex = -1;
        boolean meOnBlue = true;
        List<GamerData> convergeDatas = new ArrayList<>();
        // TextUtils.equals accepts null, so a missing camp falls through to the last branch
        // instead of throwing.
        if (TextUtils.equals(camp, "blue")) {
            //本地玩家在蓝队
            myteamBeginIndex = findSelfIndex(blues);
            convergeDatas.addAll(blues);
            convergeDatas.addAll(reds);
            meOnBlue = true;

            myTeamCount = blues.size();

        } else if (TextUtils.equals(camp, "red")) {
            //本地玩家在红队
            myteamBeginIndex = findSelfIndex(reds);

            convergeDatas.addAll(reds);
            convergeDatas.addAll(blues);
            meOnBlue = false;

            myTeamCount = reds.size();

        } else {
            Log.e("BattleDetailActivity", "既不是红队，又不是蓝队，难道是观众！！");
        }

        // Covers both an unknown camp and a team with no entry marked as self; players is left
        // unchanged, though for a known camp myTeamCount has already been set.
        if (myteamBeginIndex < 0) {
            return;
        }

        // 处理玩家自己
        BattleData battleData = new BattleData();
        battleData.gamerData = convergeDatas.get(myteamBeginIndex);
        battleData.teamInfoData = meOnBlue ? blueStats : redStats;

        // Only the local player's entry has teamEffectState set to true; all the others get false.
        battleData.teamEffectState = true;
        players.add(battleData);

        int playerSize = convergeDatas.size();

        // 处理其他玩家
        for (int i = 0; i < playerSize; ++i) {
            if (i != myteamBeginIndex) {
                BattleData battleData2 = new BattleData();
                battleData2.gamerData = convergeDatas.get(i);

                // Indexes below myTeamCount are the local player's team because that team was
                // added to the merged list first.
                if (meOnBlue) {
                    // 如果是本方阵营，前半部分，仍然是本方阵营的数据
                    // 后半部分，是敌方阵营的数据
                    battleData2.teamInfoData = (i < myTeamCount) ? blueStats : redStats;
                } else {
                    battleData2.teamInfoData = (i < myTeamCount) ? redStats : blueStats;
                }

                battleData2.teamEffectState = false;
                players.add(battleData2);
            }
        }
    }

    /**
     * Returns the index of the first entry whose isSelf is 1, or -1 when there is none or the list
     * is empty.
     */
    private int findSelfIndex(List<GamerData> players) {
        int myIndex = -1;
        for (int i = 0; i < players.size(); ++i) {
            GamerData playerData = players.get(i);
            if (1 == playerData.isSelf) {
                myIndex = i;
                break;
            }
        }
        return myIndex;
    }


    /**
     * The caller must pass a non-null object, since it is read without a check; missing keys read
     * as 0.
     */
    private TeamInfoData parseTeamStats(JSONObject data, boolean win) {
        TeamInfoData teamInfoData = new TeamInfoData();
        teamInfoData.isSuccess = win;
        teamInfoData.killCount = data.optInt("killCnt");
        teamInfoData.deadCount = data.optInt("deadCnt");
        teamInfoData.assistCount = data.optInt("assistCnt");
        teamInfoData.bigDragonCount = data.optInt("ldragonCnt");
        teamInfoData.smallDragonCount = data.optInt("bdragonCnt");
        return teamInfoData;
    }

    private List<GamerData> parsePlayers(JSONArray format) {
        List<GamerData> players = new ArrayList<>();
        // The array must be non-null and every element must be an object, because each one is read
        // without a check.
        for (int i = 0; i < format.length(); ++i) {
            GamerData player = new GamerData();
            JSONObject obj = format.optJSONObject(i);
            player.isSelf = obj.optInt("isSelf");
            player.isFriend = obj.optInt("isFriend");
            player.roleId = obj.optInt("roleId");
            player.openId = obj.optString("vopenid");
            player.winMVP = obj.optInt("winMvp");
            player.loseMVP = obj.optInt("loseMvp");
            player.heroLevel = obj.optInt("hero1GhostLevel");
            player.gradeLevel = obj.optString("gradeLevel");
            player.gradeLevelId = obj.optInt("gradeLevelId");
            player.skillIcon = obj.optString("heroSkillIcon");
            player.killCount = obj.optInt("killCnt");
            player.deadCount = obj.optInt("deadCnt");
            player.assistCount = obj.optInt("assistCnt");
            // optDouble returns NaN for a missing key, and the cast to float keeps it NaN.
            player.gameScore = (float) obj.optDouble("gradeGame");
            player.heroIcon = obj.optString("heroIcon");
            player.heroId = obj.optInt("heroId");
            player.heroName = obj.optString("heroName");
            player.roleName = obj.optString("roleName");
            player.nameColor = obj.optInt("color");
            player.godLikeCount = obj.optInt("godLikeCnt");
            player.fiveKill = obj.optInt("hero1RampageCnt");
            player.fourKill = obj.optInt("hero1UltraKillCnt");
            player.threeKill = obj.optInt("hero1TripleKillCnt");
            player.maxKill = obj.optInt("maxKill");
            player.maxHurt = obj.optInt("maxHurt");
            player.maxAssist = obj.optInt("maxAssist");
            player.maxTower = obj.optInt("maxTower");
            player.maxBeHurt = obj.optInt("maxBeHurt");
            player.isThrowEgg = obj.optInt("IsThrowEgg");
            player.totalHurtPercent = obj.optDouble("totalHurtPercent");
            player.totalHurtHeroCntPercent = obj.optDouble("totalHurtHeroCntPercent");
            player.totalBeHurtedCntPercent = obj.optDouble("totalBeHurtedCntPercent");
            player.totalHurtHeroCntPerMin = obj.optInt("totalHurtHeroCntPerMin");
            player.totalOutputPerMin = obj.optInt("totalOutputPerMin");
            player.totalBeHurtedCntPerMin = obj.optInt("totalBeHurtedCntPerMin");
            // Both nested arrays must be present, since parseEquipments and parseScoreGrade read
            // their argument without a null check.
            player.equipList = parseEquipments(obj.optJSONArray("finalEquipmentInfo"));
            player.teamEffectData = parseScoreGrade(obj.optJSONArray("heroScoreGrade"));
            // Set after parseScoreGrade returns, because that call creates a new TeamEffectData
            // that would drop any value set earlier.
            player.teamEffectData.hornorPercent = (float) obj.optDouble("hornorPercent");
            players.add(player);
        }

        return players;
    }

    private List<EquipInfoData> parseEquipments(JSONArray format) {
        List<EquipInfoData> equipments = new ArrayList<>();
        for (int i = 0; i < format.length(); ++i) {
            EquipInfoData equip = new EquipInfoData();
            JSONObject obj = format.optJSONObject(i);
            equip.equId = obj.optInt("equId");
            equip.icon = equipmentUrl.replace("*", String.valueOf(equip.equId));
            equipments.add(equip);
        }

        return equipments;
    }

    /**
     * Turns each grade entry into an item, reading its "name", its "base" value as the rate and
     * its "letter" as the level, and keeps them in array order.
     */
    private TeamEffectData parseScoreGrade(JSONArray format) {
        TeamEffectData teamEffectData = new TeamEffectData();
        for (int i = 0; i < format.length(); ++i) {
            EffectTeamItem item = new EffectTeamItem();
            JSONObject obj = format.optJSONObject(i);
            item.name = obj.optString("name");
            item.rate = (float) obj.optDouble("base");
            item.level = obj.optString("letter");
            teamEffectData.items.add(item);
        }

        return teamEffectData;
    }
}
