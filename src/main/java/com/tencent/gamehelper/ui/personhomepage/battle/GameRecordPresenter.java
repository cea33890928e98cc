/*
 * Drives one game's record tab from the first role in roleList. The role card comes back through
 * onResult and is stored on that role together with its parsed honor links. Match pages come back
 * through listCallback into playGameCache. hideLoading keeps or rebuilds the three head items
 * (card, honors, record title) ahead of the rows, and displayMode switches the card item between
 * subtypes 3 and 4. onDataLoaded resets the paging fields, and showEmptyLayout hands over to the
 * fragment once both the card and a match page have answered.
 */
package com.tencent.gamehelper.ui.personhomepage.battle;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.netscene.BattleListRequest;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageItem;
import com.tencent.gamehelper.ui.personhomepage.data.StyledText;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter of game 10012's records: the first role's card (item 1), its honors (4) and the record
 * title (15), then its matches page by page (BattleListRequest, rows of view type 7).
 */
public class GameRecordPresenter extends HomePagePresenter {
    /** 3, or 4 once showContent ran; it is the card item's subType and getType's answer. */
    private int displayMode = 3;

    public GameRecordPresenter(Context context, HomePageBaseFragment fragment) {
        super(context, fragment);
    }

    @Override
    public void loadSelf() {
        // The own page also loads its roles; loadOthers instead shows the roles it already holds
        // through showRolesSimple.
        loadRoles();
        fragment.onResumeFragment();
        loadRoleCards();
        onReset();
    }

    @Override
    public void loadOthers() {
        fragment.onResumeFragment();
        loadRoleCards();
        onReset();
        showRolesSimple(getRoleList());
    }

    @Override
    public void onReset() {
        // Only the first role's matches are requested; an empty list or a null first entry
        // requests nothing.
        if (roleList != null && roleList.size() > 0 && roleList.get(0) != null) {
            requestPlayGamesDefault(roleList.get(0).f_roleId);
        }
    }

    @Override
    public void onPageShown() {
        // Paging is reset first, so the card and match requests that follow start from page 0 with
        // both answer flags cleared.
        onDataLoaded();
        loadRoleCards();
        onReset();
    }

    @Override
    protected void onDataLoaded() {
        pageCount = 0;
        isLoadingMore = false;
        isFirstLoad = true;
        // Clearing isEndReached and isBottomReached makes showEmptyLayout wait again for both a
        // card answer and a match answer.
        isEndReached = false;
        isBottomReached = false;
    }

    @Override
    public void showEmptyLayout() {
        // isEndReached is set by the card answer in onResult and isBottomReached by a match answer
        // in listCallback. The fragment is therefore told only after both have arrived, in either
        // order.
        if (isEndReached && isBottomReached) {
            fragment.onFirstShow();
        }
    }

    @Override
    protected HomePageItem buildCardItem(List<String> roleCardJsons, Object extra) {
        return new HomePageItem(1, displayMode, roleCardJsons);
    }

    @Override
    protected void hideLoading() {
        List<Object> head = new ArrayList<>();
        // With card, honors and title already first in itemList and mode 3, those three are kept
        // and every row after them is dropped. In mode 4, or with fewer than three items, fresh
        // head items are built instead.
        if (itemList.size() >= 3 && displayMode != 4) {
            head.addAll(itemList.subList(0, 3));
        } else {
            List<String> lines = null;
            // In mode 4 the rebuilt card item gets a list holding one empty string; in mode 3 it
            // gets null.
            if (displayMode == 4) {
                lines = new ArrayList<>();
                lines.add("");
            }
            head.add(new HomePageItem(1, displayMode, lines));
            head.add(new HomePageItem(4));
            head.add(new HomePageItem(15));
        }
        itemList.clear();
        itemList.addAll(head);
    }

    @Override
    public int getType() {
        return displayMode;
    }

    @Override
    public void showContent() {
        // Only the mode changes here; the next card item built by buildCardItem or hideLoading
        // carries it as its subType.
        displayMode = 4;
    }

    @Override
    public void resetContent() {
        displayMode = 3;
    }

    @Override
    public void onDataEmpty() {
        // The next page, unless the last one said there is none or a request is on its way.
        if (roleList.size() > 0 && !isLoadingMore && !canLoadMore) {
            // pageCount goes up before the request, and listCallback steps it back down when the
            // answer fails or is empty. A failed page is therefore asked for again on the next
            // call, with offset still the cursor from the last good answer.
            pageCount++;
            onLoadPage(roleList.get(0).f_roleId, offset, pageCount);
        }
    }

    @Override
    public void onDetach() {
        // isLoadingMore is true here once the last match answer said hasMore was false. Clearing
        // isFirstLoad shows the end toast once, until onDataLoaded sets the flag again.
        if (isLoadingMore && isFirstLoad && hasGameInfo()) {
            isFirstLoad = false;
            removeLoadMoreFooter();
            TGTToast.showToast("没有更多战绩了", 0);
        }
    }

    @Override
    protected void onLoadPage(long roleId, int offset, int page) {
        onLoadPageFull(roleId, offset, page, -1);
    }

    @Override
    protected void onLoadPageFull(long roleId, int offset, int page, int tabId) {
        // canLoadMore is set while a request is out: onDataEmpty sends nothing while it is set,
        // and listCallback clears it on every answer.
        canLoadMore = true;
        // A role id of 0 or less asks for the page user's matches by user id instead; a real role
        // sends 0 as the friend user id.
        long friendUserId = roleId <= 0 ? fragment.getPageState().targetUserId : 0;
        BattleListRequest request = new BattleListRequest(currentIndex, roleId, friendUserId, offset, tabId, 3);
        request.setTag(roleId);
        request.setCallback(listCallback);
        NetSceneQueue.getInstance().add(request);
    }

    private final OnNetEndListener listCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object tag) {
            // Set on every answer, failed or not, so showEmptyLayout can still hand over after a
            // failed match request.
            isBottomReached = true;
            canLoadMore = false;
            removeLoadMoreFooter();
            JSONObject data = response != null ? response.optJSONObject("data") : null;
            if (errType != 0 || errCode != 0 || data == null || roleList.size() == 0) {
                // Example: pageCount 1 falls to 0 and error state 11 is shown; pageCount 3 falls
                // to 2, and the rows already shown stay without an error state.
                pageCount = pageCount > 0 ? pageCount - 1 : 0;
                if (pageCount == 0) {
                    showErrorState(11);
                }
                showEmptyLayout();
                return;
            }
            // lastTime becomes the offset of the next page request.
            offset = data.optInt("lastTime");
            long roleId = roleList.get(0).f_roleId;
            // parseRoleMatches returns how many matches it read from this page. A count of 0 steps
            // pageCount back as a failure does, and shows state 10 when no page is left.
            int count = playGameCache.parseRoleMatches(pageCount, data.optJSONArray("list"), roleId, currentIndex);
            if (count == 0) {
                pageCount = pageCount > 0 ? pageCount - 1 : 0;
                if (pageCount == 0) {
                    showErrorState(10);
                }
            } else {
                requestPlayGamesDefault(roleId);
            }
            // True when the server said no pages remain; onDataEmpty then stops asking, and
            // onDetach may show the end toast.
            isLoadingMore = !data.optBoolean("hasMore");
            showEmptyLayout();
        }
    };

    @Override
    public void onResult(int errType, int errCode, final String errMsg, final JSONObject response, Object tag) {
        // Without a handler the answer is dropped; otherwise all of its handling runs through the
        // handler.
        if (getHandler() == null) {
            return;
        }
        final boolean ok = errType == 0 && errCode == 0;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.bindData(response);
                isEndReached = true;
                fragment.onPauseFragment();
                JSONObject data = response != null ? response.optJSONObject("data") : null;
                if (ok && data != null && roleList.size() > 0) {
                    RoleModel role = (RoleModel) roleList.get(0);
                    try {
                        // isMainRole is written into data before response.toString(), so the
                        // stored card JSON carries the flag.
                        if (role.f_isMainRole) {
                            data.put("isMainRole", true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    role.roleCardJSon = response.toString();
                    role.mHonorModelList = parseLinks(data.optJSONArray("links"));
                    showRolesSimple(roleList);
                } else if (!ok) {
                    TGTToast.showToast(errMsg, 0);
                }
                showEmptyLayout();
            }
        });
    }

    /** "links": [{"name": [parts], "color": [indexes of parts to colour], "url"}]. */
    private List<StyledText> parseLinks(JSONArray links) {
        List<StyledText> honors = new ArrayList<>();
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject link = links.optJSONObject(i);
            if (link == null) {
                continue;
            }
            JSONArray names = link.optJSONArray("name");
            JSONArray colors = link.optJSONArray("color");
            List<Integer> colored = new ArrayList<>();
            // The indexes in "color" pick which parts are coloured; a part whose index is not
            // listed stays plain.
            for (int j = 0; colors != null && j < colors.length(); j++) {
                colored.add(colors.optInt(j));
            }
            StringBuilder text = new StringBuilder();
            List<int[]> spans = new ArrayList<>();
            for (int j = 0; names != null && j < names.length(); j++) {
                String part = names.optString(j);
                // Example: name ["Lv ", "30", " champion"] with color [1] gives the text "Lv 30
                // champion" and one span from 3 to 5, over "30".
                if (colored.contains(j)) {
                    spans.add(new int[]{text.length(), text.length() + part.length()});
                }
                text.append(part);
            }
            SpannableString spannable = new SpannableString(text);
            for (int[] span : spans) {
                // SPAN_EXCLUSIVE_INCLUSIVE: text inserted right at a span's end takes its colour,
                // while text inserted at its start does not.
                spannable.setSpan(new ForegroundColorSpan(0xFFBD8C49), span[0], span[1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            StyledText honor = new StyledText();
            honor.spannable = spannable;
            honor.suffix = link.optString("url");
            honors.add(honor);
        }
        return honors;
    }
}
