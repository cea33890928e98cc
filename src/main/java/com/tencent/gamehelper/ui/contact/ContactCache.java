/*
 * Keeps one owner's list of contact-like items parsed from paged server JSON, plus a separate list
 * of match records read back from the current role's stored match JSON. Each parse method starts
 * the list over on page 1, appends later pages, skips entries whose role or user id is already
 * listed, and returns how many it added. setOwner clears the list when the owning role pair
 * changes, and matchesOwner and matchesShip compare against that pair. parseRoleMatches also saves
 * up to ten raw match objects into the role's f_matchlist, which loadMatchItems later turns into
 * matchItems.
 */
package com.tencent.gamehelper.ui.contact;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is not enforced: the parse methods add Contact, AppContact or HomePagePlayGameInfo objects
 * through raw-list casts, so callers must read items as the type produced by the parse method they
 * used.
 */
public class ContactCache<T extends DBItem> {

    /**
     * Together with belongToRoleId this is the owner pair that setOwner sets and matchesOwner
     * compares; both start at 0.
     */
    private long roleId = 0;
    private long belongToRoleId = 0;
    private List<T> items = new ArrayList<>();
    /**
     * Kept apart from items: clearItems never touches it, and only loadMatchItems replaces its
     * contents.
     */
    private List<T> matchItems = new ArrayList<>();

    /**
     * The array must be non-null because its length is read straight away; page 1 empties the list
     * first, so the returned count equals the list size after a first page.
     */
    public int parseContacts(int pageNum, JSONArray array, boolean isQun) {
        int addSize = 0;
        if (pageNum == 1) {
            clearItems();
        }
        int len = array.length();
        if (len > 0) {
            List<Contact> contacts = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject person = array.getJSONObject(i);
                    // For groups the groupId is used as the key and checked against
                    // Contact.f_roleId in containsRole, so group and role ids share one duplicate
                    // check.
                    long roleId = isQun ? JsonUtils.getLong(person, "groupId") : JsonUtils.getLong(person, "roleId");
                    // The check only looks at items already in the list, because this batch is
                    // added after the loop; two entries with the same id in one array are both
                    // kept.
                    if (!containsRole(roleId)) {
                        Contact contact = isQun ? Contact.parseGroupContact(person) : Contact.parseContact(person);
                        if (contact != null) contacts.add(contact);
                    }
                } catch (Exception e) {
                    // A malformed entry is skipped and the loop goes on, so the returned count can
                    // be smaller than the array length.
                    e.printStackTrace();
                }
            }
            items.addAll((List) contacts);
            addSize = contacts.size();
        }
        return addSize;
    }

    /**
     * A null array returns 0 without clearing, even on page 1, so the previous list stays.
     */
    public int parseAppContacts(int pageNum, JSONArray array) {
        int addSize = 0;
        if (array != null) {
            if (pageNum == 1) {
                clearItems();
            }
            int len = array.length();
            if (len > 0) {
                List<AppContact> contacts = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    try {
                        JSONObject person = array.getJSONObject(i);
                        long userId = JsonUtils.getLong(person, "userId");
                        if (!containsUserId(userId)) {
                            AppContact contact = AppContact.initFromJson(person);
                            // If initFromJson gives nothing, an empty AppContact is used so the
                            // fields below can still be filled in.
                            if (contact == null) {
                                contact = new AppContact();
                            }
                            contact.f_userId = userId;
                            // These fields are always taken from the raw JSON, overwriting what
                            // initFromJson set; a missing key gives an empty string or 0.
                            contact.f_nickname = person.optString("nickname");
                            contact.f_sex = person.optInt("sex");
                            contact.f_avatar = person.optString("avatar");
                            contact.f_dist = person.optString("dist");
                            contact.f_roleText = person.optString("roleText");
                            contacts.add(contact);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                items.addAll((List) contacts);
                addSize = contacts.size();
            }
        }
        return addSize;
    }

    public int parseRoleMatches(int pageNum, JSONArray matches, long currentRoleId, int gameId) {
        // Uses fromType 1, the same scene that loadMatchItems uses when it rebuilds stored
        // matches.
        return parseRoleMatches(pageNum, matches, currentRoleId, gameId, 1);
    }
    /**
     * 解析精友赛事信息
     *
     * @param pageNum       当前解析数据所在头的页码
     * @param matches       赛事信息
     * @param currentRoleId 当前角色id
     * @param gameId        游戏ID
     * @param fromType      当前使用场景类型
     */
    public int parseRoleMatches(int pageNum, JSONArray matches, long currentRoleId, int gameId, int fromType) {
        int addSize = 0;
        if (matches != null) {
            if (pageNum == 1) {
                clearItems();
            }
            int len = matches.length();
            // When the role is not found, matches are still parsed into items but nothing is
            // stored.
            Role currentRole = RoleManager.getInstance().getRoleByRoleId(currentRoleId);
            if (len > 0) {
                JSONArray storageArray = null;
                //第1页数据存储的赛事信息需要清空掉
                if (currentRole != null) {
                    if (pageNum == 1) {
                        //第1页显示首次进页面的数据，需要新清空数据
                        storageArray = new JSONArray();
                    } else {
                        //其他页显示下拉加载的数据，须在原有数据新增
                        if (!TextUtils.isEmpty(currentRole.f_matchlist)) {
                            try {
                                storageArray = new JSONArray(currentRole.f_matchlist);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // An empty or unparsable stored list on a later page starts a new array
                    // instead of failing.
                    if (storageArray == null) {
                        storageArray = new JSONArray();
                    }
                }
                List<HomePagePlayGameInfo> matchs = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    try {
                        JSONObject json = matches.getJSONObject(i);
                        HomePagePlayGameInfo match = parsePlayGameInfo(gameId, json, fromType);
                        // parsePlayGameInfo never returns null, so every element that reads as an
                        // object is added; an unhandled gameId gives an object with default
                        // fields.
                        matchs.add(match);
                        // The cap counts entries already stored: with 8 stored, a second page of 5
                        // appends only 2, giving 10.
                        if (storageArray != null && storageArray.length() < 10) {
                            storageArray.put(json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //对于首页赛事信息最新10条记录存入数据库
                if (storageArray != null) {
                    // storageArray is non-null only when currentRole was found, so currentRole is
                    // set here.
                    currentRole.f_matchlist = storageArray.toString();
                    RoleStorage.getInstance().addOrUpdate(currentRole, false);
                }
                items.addAll((List) matchs);
                addSize = matchs.size();
            } else {
                if (currentRole != null) {
                    //返回数据为空，说明当前角色无赛事信息展示，须清空原有数据库中数据
                    if (pageNum == 1) {
                        currentRole.f_matchlist = "";
                        RoleStorage.getInstance().addOrUpdate(currentRole, false);
                    }
                }
            }
        }
        return addSize;
    }

    /**
     * Rebuilds matchItems from the role's saved f_matchlist, so earlier matches can be shown
     * without a server page.
     */
    public void loadMatchItems(long currentRoleId, int gameId) {
        Role currentRole = RoleManager.getInstance().getRoleByRoleId(currentRoleId);
        if (currentRole != null) {
            JSONArray jsonArray = null;
            if (!TextUtils.isEmpty(currentRole.f_matchlist)) {
                try {
                    jsonArray = new JSONArray(currentRole.f_matchlist);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            List<HomePagePlayGameInfo> playGameInfoList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject json = jsonArray.getJSONObject(i);
                    HomePagePlayGameInfo playGameInfo = parsePlayGameInfo(gameId, json);
                    playGameInfoList.add(playGameInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The list is cleared and refilled in place, so references from getMatchItems stay
            // valid.
            matchItems.clear();
            matchItems.addAll((List) playGameInfoList);
        } else {
            // An unknown role leaves no match items, so items from a previous role are not shown.
            matchItems.clear();
        }
    }

    /**
     * 解析赛事对象
     *
     * @param gameId 赛事游戏ID
     * @param json   赛事json数据
     */
    private HomePagePlayGameInfo parsePlayGameInfo(int gameId, JSONObject json) {
        return parsePlayGameInfo(gameId, json, 1);
    }

    /**
     * 解析赛事对象
     *
     * @param gameId   赛事游戏ID
     * @param json     赛事json数据
     * @param fromType 当前使用场景标识
     */
    private HomePagePlayGameInfo parsePlayGameInfo(int gameId, JSONObject json, int fromType) {
        // Only three gameId values fill fields; any other id returns an object with default
        // fields.
        HomePagePlayGameInfo playGameInfo = new HomePagePlayGameInfo();
        switch (gameId) {
            case 20001: {
                try {
                    // fromType 1 chooses view type 6 and black values in the info text; any other
                    // scene chooses view type 23 and color c10.
                    if (fromType == 1) {
                        playGameInfo.viewType = 6;
                    } else {
                        playGameInfo.viewType = 23;
                    }
                    playGameInfo.iconUrl = json.optString("heroIcon");
                    playGameInfo.detail = json.optString("detailUrl");
                    playGameInfo.gameName = json.optString("mapName");
                    playGameInfo.killCount = json.optInt("killcnt");
                    playGameInfo.deathCount = json.optInt("deadcnt");
                    playGameInfo.assistCount = json.optInt("assistcnt");
                    playGameInfo.winCamp = json.optString("wincamp");
                    playGameInfo.selfCamp = json.optString("AcntCamp");
                    playGameInfo.gameTime = json.optString("gametime");
                    playGameInfo.isPlaying = json.optBoolean("isGaming");
                    playGameInfo.battleServerId = json.optInt("gameSvrId");
                    playGameInfo.battleRelayId = json.optInt("relaySvrId");
                    playGameInfo.battleId = json.optInt("gameSeq");
                    playGameInfo.battleType = json.optInt("pvpType");
                    playGameInfo.multiKill = json.optInt("rampage ");
                    playGameInfo.gameAttr = json.optString("desc");
                    JSONArray info = json.optJSONArray("info");
                    SpannableStringBuilder infoText = new SpannableStringBuilder();
                    if (info != null && info.length() > 0) {
                        for (int i = 0; i < info.length(); i++) {
                            String value = info.getString(i);
                            // Even entries are labels followed by one space, and odd entries are
                            // colored values followed by four spaces unless they are last, e.g.
                            // ["a","1","b","2"] gives "a 1    b 2" with 1 and 2 colored.
                            if (i % 2 != 0) {
                                SpannableString span = new SpannableString(value);
                                int resId = R.color.black;
                                if (fromType != 1) resId = R.color.c10;
                                span.setSpan(new ForegroundColorSpan(AppInitializer.getInstance()
                                                .getContext().getResources().getColor(resId)),
                                        0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                infoText.append(span);
                                if (i != info.length() - 1) {
                                    infoText.append("    ");
                                }
                            } else {
                                infoText.append(value);
                                infoText.append(" ");
                            }
                        }
                    }
                    playGameInfo.playingInfo = infoText;
                    // MVP is set when mvpcnt plus losemvp is at least 1, e.g. 0 and 1 gives true.
                    int mvp = json.optInt("mvpcnt") + json.optInt("losemvp");
                    if (mvp >= 1) {
                        playGameInfo.isMvp = true;
                    } else {
                        playGameInfo.isMvp = false;
                    }
                } catch (Exception e) {
                    // On an exception the partly filled object is still returned.
                    e.printStackTrace();
                }
            }
            break;
            case 10012:{
                playGameInfo.viewType = 7;
                playGameInfo.mapUrl = json.optString("mapurl");
                // The boolean iswin is stored as 1 or 0, while the next case keeps an integer and
                // uses -1 when the key is missing.
                if(json.optBoolean("iswin")){
                    playGameInfo.isWin = 1;
                }else {
                    playGameInfo.isWin = 0;
                }
                playGameInfo.gameName = json.optString("maptitle");
                playGameInfo.killCount = json.optInt("timeskill");
                playGameInfo.deathCount = json.optInt("timesbekilled");
                playGameInfo.gameTime = json.optString("eventtime");
                playGameInfo.modeName = json.optString("mname");
                playGameInfo.dist = json.optString("dis");
                playGameInfo.isMvp = json.optBoolean("ismvp");
                playGameInfo.detail = json.optString("detailUrl");
            }
            break;
            case 20003:{
                playGameInfo.viewType = 14;
                playGameInfo.mapUrl = json.optString("mapUrl");
                playGameInfo.isWin = json.optInt("isWin", -1);
                playGameInfo.gameName = json.optString("mapName");
                playGameInfo.gameTime = json.optString("time");
                playGameInfo.modeName = json.optString("moduleName");
                playGameInfo.detail = json.optString("detailUrl");
                playGameInfo.info = json.optString("info");
            }
            break;
        }
        return playGameInfo;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<T> getMatchItems() {
        return matchItems;
    }

    /**
     * The field is replaced by a new list on a page-1 parse or an owner change, so a reference
     * held from here stops seeing updates after that.
     */
    public List<T> getItems() {
        return items;
    }

    public void setOwner(long newRoleId, long newBelong) {
        // The list is cleared only when the pair changes, so setting the same owner again keeps
        // the loaded pages.
        if (belongToRoleId != newBelong || newRoleId != roleId) {
            clearItems();
        }
        roleId = newRoleId;
        belongToRoleId = newBelong;
    }

    public boolean matchesShip(RoleFriendShip ship) {
        // A null ship never matches.
        return ship == null ? false : matchesOwner(ship.f_roleId, ship.f_belongToRoleId);
    }

    public boolean matchesOwner(long roleId, long belong) {
        return roleId == this.roleId && belong == this.belongToRoleId;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Counts only Contact items with a non-zero f_onlineStatus; other item types are ignored.
     */
    public int getOnlineCount() {
        int count = 0;
        for (int i = 0, len = items.size(); i < len; i++) {
            DBItem item = items.get(i);
            if (item instanceof Contact) {
                if (((Contact) item).f_onlineStatus != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A linear scan, so parsing m entries into n items takes about n times m comparisons.
     */
    private boolean containsRole(long targetRoleId) {
        boolean contains = false;
        for (int i = 0, len = items.size(); i < len; i++) {
            DBItem item = items.get(i);
            if (item instanceof Contact) {
                if (((Contact) item).f_roleId == targetRoleId) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    private boolean containsUserId(long targetUserId) {
        boolean contains = false;
        for (int i = 0, len = items.size(); i < len; i++) {
            DBItem item = items.get(i);
            if (item instanceof AppContact) {
                if (((AppContact) item).f_userId == targetUserId) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    private void clearItems() {
        // A new list is assigned instead of clearing the old one, so lists already handed out by
        // getItems keep their old contents.
        items = new ArrayList<>();
    }
}
