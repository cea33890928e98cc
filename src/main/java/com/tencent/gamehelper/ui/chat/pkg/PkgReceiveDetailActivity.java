/*
 * Shows the details of one sent money packet, named by the PKG_MONEY_ID extra: the sender's role,
 * how many shares were claimed, the list of claimers, and actions to resend, withdraw or open
 * records. initData queues two network requests at once. detailCallback fills the header and
 * decides which expiry, withdraw and resend views appear. receiveListCallback appends each page to
 * the shared items list behind the adapter, and scrollListener asks for the next page using
 * lastIndex. resendPkg relies on receiverId, orderId, message and roleId, which only the detail
 * response fills in, and a local resend-success broadcast closes the screen.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.ChangeSubLargeGroupScene;
import com.tencent.gamehelper.netscene.NetScenePkgDetail;
import com.tencent.gamehelper.netscene.NetScenePkgReceiveList;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper2;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.LoadingDialog;
import com.tencent.gamehelper.view.LoadingFooterView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkgReceiveDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewId(id = R.id.pkg_empty_view)
    private View emptyView;
    @ViewId(id = R.id.tv_pkg_distribute)
    private TextView tvDistribute;
    @ViewId(id = R.id.tv_pkg_msg)
    private TextView tvMsg;
    @ViewId(id = R.id.tv_pkg_rolename)
    private TextView tvRoleName;
    @ViewId(id = R.id.tv_pkg_server)
    private TextView tvServer;
    @ViewId(id = R.id.tv_pkg_area)
    private TextView tvArea;
    @ViewId(id = R.id.tv_pkg_level)
    private TextView tvLevel;
    @ViewId(id = R.id.tv_pkg_job)
    private TextView tvJob;
    @ViewId(id = R.id.tv_pkg_use_tips)
    private TextView tvUseTips;
    @ViewId(id = R.id.tv_pkg_sent_tips)
    private TextView tvSentTips;
    @ViewId(id = R.id.iv_pkg_ping)
    private ImageView ivPing;
    @ViewId(id = R.id.iv_pkg_avatar)
    private ImageView ivAvatar;
    @ViewId(id = R.id.lv_pkg_receive)
    private ListView receiveList;
    @ViewId(id = R.id.tv_pkg_send_again)
    private TextView tvSendAgain;
    @ViewId(id = R.id.iv_pkg_state)
    private ImageView ivState;

    // 退款相关
    @ViewId(id = R.id.pkg_expire_empty_view)
    private View expireEmptyView;
    @ViewId(id = R.id.pkg_expire_withdraw_view)
    private View expireWithdrawView;
    @ViewId(id = R.id.tv_pkg_expire_left)
    private TextView tvExpireLeft;
    @ViewId(id = R.id.tv_pkg_expire_right)
    private TextView tvExpireRight;
    @ViewId(id = R.id.tv_pkg_withdraw)
    private TextView tvWithdraw;
    @ViewId(id = R.id.pkg_expire_divider)
    private View expireDivider;

    @ViewId(id = R.id.tv_pkg_tips_sent)
    private TextView tvTipsSent;
    @ViewId(id = R.id.tv_pkg_tips_resend)
    private TextView tvTipsResend;
    @ViewId(id = R.id.tv_pkg_tips_append)
    private TextView tvTipsAppend;

    /**
     * gameItem and role are captured once in initData from the current account; both request
     * methods quietly do nothing if either is null.
     */
    private GameItem gameItem;
    private Role role;
    private PkgReceiveAdapter adapter;
    private List<PkgReceiveItem> items;
    private LoadingFooterView footerView;

    /**
     * 本次红包id
     */
    private String pkgMoneyId;
    /**
     * 发送时间
     */
    private long sendTime;
    /**
     * 红包订单
     */
    private String orderId;
    /**
     * 留言
     */
    private String message;
    /**
     * 接收者id
     */
    private long receiverId;

    /**
     * Sender's role id from senderInfo in the detail response. It is used for the avatar click,
     * the friendship lookup and the role passed to the resend helpers, and stays 0 until that
     * response arrives.
     */
    private long roleId;
    /**
     * Set by the detail response. The list callback reads it to avoid showing the "nobody claimed"
     * view for an expired packet.
     */
    private boolean expired;

    /**
     * Paging cursor sent with each list request. It starts at 0 for the first page and is
     * overwritten by each page's "lastIndex". optInt yields 0 when the key is missing, which the
     * scroll listener treats as no further pages.
     */
    private int lastIndex;
    /**
     * True while a list request is queued and not yet answered, so the scroll listener cannot fire
     * a second request for the same page.
     */
    private boolean loading;

    /**
     * Bound to the main looper so the resend callbacks can post UI work and the delayed dialog
     * dismissal from whatever thread the network layer calls back on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Handles the packet detail response. Its work is moved onto the UI thread because it writes
     * to views and to fields that later clicks read. Only flag 0 with errCode 0 counts as success;
     * anything else just shows errMsg.
     */
    private OnNetEndListener detailCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int flag, final int errCode, final String errMsg, final JSONObject resultObj, final Object reserve) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (flag == 0 && errCode == 0) {
                        if (resultObj != null) {
                            JSONObject dataJson = resultObj.optJSONObject("data");
                            if (dataJson != null) {
                                // 基本信息
                                JSONObject infoJson = dataJson.optJSONObject("info");
                                JSONObject senderInfoJson = dataJson.optJSONObject("senderInfo");
                                int sendCurrencyCount = 0;
                                int leftNum = 0;
                                if (infoJson != null) {
                                    // These fields are kept for resendPkg, which resends the same
                                    // order and message to the same receiver.
                                    sendTime = JsonUtils.getLong(infoJson, "sendTime");
                                    receiverId = JsonUtils.getLong(infoJson, "receiver");
                                    orderId = infoJson.optString("orderId");
                                    message = infoJson.optString("message");
                                    sendCurrencyCount = infoJson.optInt("number");
                                    leftNum = infoJson.optInt("leftNum");
                                    int leftCurrency = infoJson.optInt("leftCurrency");
                                    // Claimed count is total minus remaining. For example, number
                                    // 10 and leftNum 3 format as 7 claimed of 10.
                                    tvDistribute.setText(getString(R.string.pkg_distribute_info, sendCurrencyCount - leftNum, sendCurrencyCount));
                                    tvMsg.setText(message);
                                    int receiverType = infoJson.optInt("receiverType");
                                    adapter.setReceiverType(receiverType);
                                    // Receiver type 3 shows the extra icon, and the adapter is
                                    // given the same type for drawing rows.
                                    if (receiverType == 3) {
                                        ivPing.setVisibility(View.VISIBLE);
                                    } else {
                                        ivPing.setVisibility(View.GONE);
                                    }

                                    // 我是发送者
                                    boolean isSender = false;
                                    AccountMgr.PlatformAccountInfo currentPlatformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
                                    // Sender is recognised here by comparing the platform user id
                                    // with senderUserId. The role-id comparison further down is
                                    // separate and controls the send-again button and the title.
                                    if (currentPlatformAccountInfo != null && currentPlatformAccountInfo.userId.equals(infoJson.optString("senderUserId"))) {
                                        isSender = true;
                                        tvDistribute.append("，剩余" + leftCurrency + CurrencyNames.getName());
                                    }

                                    // 本次红包是否过期
                                    expired = infoJson.optBoolean("isExpire");
                                    String currencyName = CurrencyNames.getName();
                                    if (expired) {
                                        tvDistribute.append("，已过期");
                                        ivState.setImageResource(R.drawable.pkg_expire_logo);
                                        ivState.setVisibility(View.VISIBLE);
                                        // Text lists the unclaimed amount, for example
                                        // leftCurrency 40 with the currency name appended after
                                        // both the name and the number.
                                        tvExpireLeft.setText(getString(R.string.pkg_not_distribute, currencyName, leftCurrency + currencyName));

                                        emptyView.setVisibility(View.GONE);
                                        // items reflects whatever the list response has added so
                                        // far. Both requests run concurrently, so the list may
                                        // still be empty at this point.
                                        if (items.size() == 0) {
                                            tvUseTips.setVisibility(View.GONE);
                                        }

                                        // Expired with nothing claimed (leftNum equals number)
                                        // hides the list and shows the expired-empty view. Only
                                        // the sender also gets the withdraw row.
                                        if (leftNum == sendCurrencyCount) {
                                            receiveList.setVisibility(View.GONE);
                                            // 过期且未发放
                                            expireEmptyView.setVisibility(View.VISIBLE);
                                            if (isSender) {
                                                // 我是发送者
                                                expireWithdrawView.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            // Expired but partly claimed with shares left shows
                                            // the withdraw row under a divider, and again only for
                                            // the sender.
                                            if (leftNum > 0) {
                                                if (isSender) {
                                                    expireDivider.setVisibility(View.VISIBLE);
                                                    expireWithdrawView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    } else {
                                        // Not expired with no shares left replaces the distribute
                                        // text with the finished summary (count, total currency
                                        // and duration) and shows the none-left badge.
                                        if (leftNum == 0) {
                                            tvDistribute.setText(getString(R.string.pkg_distribute_finished, sendCurrencyCount, sendCurrencyCount, infoJson.optInt("currency"), currencyName, infoJson.optString("duration")));
                                            ivState.setImageResource(R.drawable.pkg_none_left);
                                            ivState.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                // 发送者相关
                                if (senderInfoJson != null) {
                                    // 角色信息
                                    String roleName = senderInfoJson.optString("roleName");
                                    tvRoleName.setText(roleName);
                                    tvLevel.setText("Lv" + senderInfoJson.optString("level"));
                                    tvJob.setText(senderInfoJson.optString("roleJob"));
                                    ImageLoader.getInstance().displayImage(senderInfoJson.optString("roleIcon"), ivAvatar);

                                    // The empty-string defaults keep equals() from seeing null.
                                    // When server and area names match, including when both are
                                    // missing, the area label is hidden.
                                    String serverName = senderInfoJson.optString("serverName", "");
                                    tvServer.setText(serverName);
                                    String areaName = senderInfoJson.optString("areaName", "");
                                    tvArea.setText(areaName);
                                    if (serverName.equals(areaName)) {
                                        tvArea.setVisibility(View.GONE);
                                    } else {
                                        tvArea.setVisibility(View.VISIBLE);
                                    }
                                    roleId = JsonUtils.getLong(senderInfoJson, "roleId");

                                    // 跟当前账号的关系
                                    if (role != null && role.f_roleId == roleId) {
                                        // 我发送的红包
                                        if (leftNum > 0) {
                                            // infoJson is non-null here, because leftNum can only
                                            // be above 0 when infoJson was parsed.
                                            if (!infoJson.optBoolean("isExpire")) {
                                                tvSendAgain.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        ((TextView) findViewById(R.id.title)).setText(getString(R.string.pkg_mine));
                                    } else {
                                        // The sender is another role on this account. With
                                        // sendTime 0 and not expired, the packet counts as never
                                        // sent. The screen then prompts to switch to that role,
                                        // hides the withdraw and right-side texts and the list,
                                        // and tags the distribute text as not sent.
                                        if (RoleManager.getInstance().containsRole(roleId)) {
                                            // 已存在的角色
                                            if (!expired && sendTime == 0) {
                                                expireWithdrawView.setVisibility(View.VISIBLE);
                                                tvExpireLeft.setText(getString(R.string.pkg_switch_to_resend, roleName));
                                                tvWithdraw.setVisibility(View.GONE);
                                                tvExpireRight.setVisibility(View.GONE);
                                                emptyView.setVisibility(View.GONE);
                                                receiveList.setVisibility(View.INVISIBLE);

                                                tvDistribute.append("，未发送");
                                                ((TextView) findViewById(R.id.title)).setText(getString(R.string.pkg_record));
                                            } else {
                                                // Sent, not expired and fully unclaimed: the resend
                                                // tip is hidden and the send-again text is appended
                                                // to the other tip instead.
                                                if (!expired && leftNum == sendCurrencyCount) {
                                                    tvTipsResend.setVisibility(View.GONE);
                                                    tvTipsAppend.append(getString(R.string.pkg_send_again));
                                                }
                                            }
                                        } else {
                                            ((TextView) findViewById(R.id.title)).setText(getString(R.string.pkg_record));
                                            // The sender is not one of this account's roles, so
                                            // the resend tip is disabled and onClick never
                                            // receives it.
                                            tvTipsResend.setEnabled(false);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        showToast(errMsg + "");
                    }
                }
            });
        }
    };
    /**
     * Handles one page of claim records. It does not check flag or errCode and parses whatever
     * data is present. loading is cleared first so a later scroll can fetch the next page even
     * when the response is empty or failed.
     */
    private OnNetEndListener receiveListCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int flag, final int errCode, final String errMsg, final JSONObject resultObj, final Object reserve) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    footerView.setVisibility(View.GONE);
                    if (resultObj != null) {
                        JSONObject jsonObject = resultObj.optJSONObject("data");
                        if (jsonObject != null) {
                            lastIndex = jsonObject.optInt("lastIndex");
                            JSONArray listJson = jsonObject.optJSONArray("list");
                            if (listJson != null && listJson.length() > 0) {
                                for (int i = 0; i < listJson.length(); i++) {
                                    JSONObject itemJson = listJson.optJSONObject(i);
                                    // Each page is appended rather than replacing, so items
                                    // accumulates every page fetched so far in server order.
                                    PkgReceiveItem item = new PkgReceiveItem(itemJson);
                                    items.add(item);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Runs after every page, including failed ones. Any claims show the list and
                    // the usage tip, and an empty list shows the no-claims view unless the packet
                    // has expired.
                    if (items.size() > 0) {
                        receiveList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        tvUseTips.setVisibility(View.VISIBLE);
                    } else {
                        receiveList.setVisibility(View.GONE);
                        // 过期发送红包,不需要显示无人领取
                        if (!expired) {
                            emptyView.setVisibility(View.VISIBLE);
                            tvSentTips.setText(getString(R.string.pkg_no_gotten_tips, CurrencyNames.getName()));
                        }
                    }
                }
            });
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            // The footer is added as the list's last row, so its position equals
            // adapter.getCount(). The check fires when the footer becomes visible as a scroll
            // state changes, there are more pages, and no request is in flight.
            if (lastIndex > 0 && absListView.getLastVisiblePosition() == adapter.getCount() && !loading) {
                footerView.setVisibility(View.VISIBLE);
                requestReceiveList();
            } else if (lastIndex == 0) {
                footerView.setLoadingVisibility(View.GONE);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }
    };

    /**
     * Any resend-success broadcast closes this screen, including one sent from another screen.
     */
    private PkgResendReceiver resendReceiver = new PkgResendReceiver() {
        @Override
        public void onResendSuccess(Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkg_receive_detail);
        // initView must run first, because initData uses the injected list and tip views and
        // registers the adapter on receiveList.
        initView();
        initData();

        // The detail-show stat is reported only when a current role exists, using its game and
        // role ids.
        if (role != null) {
            StatReporter.reportDetailShow(role.f_gameId, role.f_roleId);
        }
    }

    private void initView() {
        // Fills every @ViewId field from the inflated layout. Every later line in this method
        // depends on it.
        ViewInjector.with(this).inject();
        getSupportActionBar().setCustomView(R.layout.pkg_action_bar_layout);
        tvTipsResend.setOnClickListener(this);
        tvTipsSent.setOnClickListener(this);
        tvWithdraw.setOnClickListener(this);
        tvSendAgain.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        // The footer starts hidden and is only made visible by the scroll listener when the next
        // page is requested.
        footerView = new LoadingFooterView(getApplicationContext());
        footerView.setVisibility(View.GONE);
        receiveList.addFooterView(footerView);
        receiveList.setOnScrollListener(scrollListener);

        // Opened from the record screen, the record entry is hidden so the user does not open that
        // screen again on top of itself.
        if (getIntent().getBooleanExtra("FROM_RECORD", false)) {
            findViewById(R.id.tv_pkg_record).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_pkg_record).setOnClickListener(this);
        }

        // 重发成功BroadCastReceiver
        IntentFilter intentFilter = new IntentFilter("ACTION_PKG_RESEND_SUCCESS");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(resendReceiver, intentFilter);
    }

    private void initData() {
        // Reset so the first list request asks for the first page.
        lastIndex = 0;
        gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        role = AccountMgr.getInstance().getCurrentRole();
        items = new ArrayList<>();
        adapter = new PkgReceiveAdapter(getApplicationContext(), items);
        receiveList.setAdapter(adapter);
        tvUseTips.setText(getString(R.string.pkg_use_tips, CurrencyNames.getName()));

        // The two-character link string is covered fully by spans 0 to 2. Its click opens the
        // withdraw screen, the same one tvWithdraw opens.
        SpannableString linkStr = new SpannableString("提取");
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PkgReceiveDetailActivity.this, PkgPickActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link keeps the default link draw state but drops the underline and shadow.
                // The colour comes from the separate foreground span.
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        linkStr.setSpan(clickSpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#d65645"));
        linkStr.setSpan(foregroundColorSpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvUseTips.append(linkStr);
        tvUseTips.append(getString(R.string.pkg_use_tips_end));
        // Without LinkMovementMethod the ClickableSpan inside tvUseTips would not receive taps.
        tvUseTips.setMovementMethod(LinkMovementMethod.getInstance());

        Intent intent = getIntent();
        // Without a packet id nothing can be loaded, so the screen shows an error toast and
        // closes. Otherwise the detail and first list page are requested at the same time.
        if (intent.hasExtra("PKG_MONEY_ID")) {
            pkgMoneyId = intent.getStringExtra("PKG_MONEY_ID");
            requestDetail();
            requestReceiveList();
        } else {
            showToast("参数错误");
            finish();
        }
    }

    private void requestDetail() {
        if (gameItem != null && role != null) {
            // The request carries the current role, the game and the packet id. The result arrives
            // in detailCallback.
            NetScenePkgDetail scene = new NetScenePkgDetail(role.f_roleId, gameItem.f_gameId, pkgMoneyId);
            scene.setCallback(detailCallback);
            NetSceneQueue.getInstance().addScene(scene);
        }
    }

    private void requestReceiveList() {
        if (gameItem != null && role != null) {
            // loading is set only when a request is actually queued, so a null role or game never
            // blocks the scroll listener.
            loading = true;
            // Sends the current lastIndex, so repeated calls walk through the pages one by one.
            NetScenePkgReceiveList scene = new NetScenePkgReceiveList(role.f_roleId, gameItem.f_gameId, pkgMoneyId, lastIndex);
            scene.setCallback(receiveListCallback);
            NetSceneQueue.getInstance().addScene(scene);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_pkg_avatar:
                ChatMsgHelper2.openRoleAttribute(this, roleId, false);
                break;
            // Both resend entries share the same flow and stat report. The stat is skipped when no
            // current role is loaded.
            case R.id.tv_pkg_send_again:
            case R.id.tv_pkg_tips_resend:
                resendPkg();
                if (role != null) {
                    StatReporter.reportResendClick(role.f_gameId, role.f_roleId);
                }
                break;
            case R.id.tv_pkg_withdraw:
                Intent pickIntent = new Intent(this, PkgPickActivity.class);
                startActivity(pickIntent);
                break;
            case R.id.tv_pkg_record:
                Intent intent = new Intent(this, PkgRecordActivity.class);
                startActivity(intent);
                if (role != null) {
                    StatReporter.reportRecordClick(role.f_gameId, role.f_roleId);
                }
                break;
            // Opens the record screen with record type 2, unlike the plain record entry, which
            // passes no type.
            case R.id.tv_pkg_tips_sent:
                Intent historyIntent = new Intent(this, PkgRecordActivity.class);
                historyIntent.putExtra("PKG_RECORD_TYPE", 2);
                startActivity(historyIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 重新发送红包
     */
    private void resendPkg() {
        // Works only after the detail response has set receiverId, orderId and message. If no
        // contact is found for the receiver, the click silently does nothing.
        final Contact contact = ContactManager.getInstance().getContact(receiverId);
        if (contact == null) {
            return;
        }
        final RoleFriendShip friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(roleId, receiverId);
        RoleFriendShip hallSubFriendship = friendShip;

        // When no stored friendship exists, a default one is built with the receiver as the role,
        // the sender as owner and type 4, so both branches below always have a friendship to pass.
        if (hallSubFriendship == null) {
            hallSubFriendship = new RoleFriendShip();
            hallSubFriendship.f_roleId = receiverId;
            hallSubFriendship.f_belongToRoleId = roleId;
            hallSubFriendship.f_type = 4;
        }

        // Friendship type 12 first requires a ChangeSubLargeGroupScene request for the sender role
        // and receiver, using an id read from AppPrefs under "HCI_" plus the contact's parent
        // group id. The money message is sent only after that request succeeds.
        if (hallSubFriendship.f_type == 12) {
            // 先进入分厅聊天室再发送
            showProgress("正在进入该分厅聊天室...");
            ChangeSubLargeGroupScene scene = new ChangeSubLargeGroupScene(roleId, AppPrefs.getInstance().getLong("HCI_" + contact.f_parentGroupId), receiverId, 1);
            final RoleFriendShip fs = hallSubFriendship;
            scene.setCallback(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int flag, final int errCode, final String errMsg, JSONObject resultObj, Object reserve) {
                    PkgReceiveDetailActivity.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            if (flag == 0 && errCode == 0) {
                                // By the time the group request returns the user may have left, so
                                // the dialog and send are skipped for a finishing activity.
                                if (!isFinishing()) {
                                    // This local role shadows the field and is the sender's role
                                    // looked up by roleId, not the current role.
                                    Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
                                    final LoadingDialog dialog = new LoadingDialog(PkgReceiveDetailActivity.this);
                                    dialog.setLoadingText("正在发送，请稍候...");
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    final long startTime = System.currentTimeMillis();
                                    ChatMsgHelper.sendMoneyMsg(contact, role, fs, orderId, message, true, pkgMoneyId, new OnNetEndListener() {
                                        @Override
                                        public void onNetEnd(final int flag, final int errCode, final String errMsg, JSONObject resultObj, Object reserve) {
                                            mainHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    if (flag == 0 && errCode == 0) {
                                                        showToast("重发成功！");
                                                        // A finishing activity starts no chat, but the
                                                        // success toast is still shown.
                                                        if (!isFinishing()) {
                                                            Intent intent = new Intent(PkgReceiveDetailActivity.this, ChatActivity.class);

                                                            // Opens the hall chat on the parent group, with the
                                                            // receiver id forced as the selected sub group, then
                                                            // closes this screen.
                                                            intent.putExtra("KEY_CHAT_SCENES", "HALL_CHAT_SCENES");
                                                            intent.putExtra("key_chat_type", 1);
                                                            intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", contact.f_parentGroupId);
                                                            intent.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", roleId);
                                                            intent.putExtra("KEY_HALL_OUTSIDE_FORCE_SELECT_GROUPID", receiverId);
                                                            startActivity(intent);

                                                            finish();
                                                        }
                                                    } else {
                                                        showToast(errMsg + "");
                                                    }
                                                }
                                            }, 500 - (System.currentTimeMillis() - startTime));
                                        }
                                    });
                                }
                            } else {
                                showToast(errMsg + "");
                            }
                        }
                    });
                }
            });
            NetSceneQueue.getInstance().addScene(scene);
        } else {
            // Any other friendship type sends at once with the sender's role, the stored or
            // default friendship, and the same order id, message and packet id.
            Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.setLoadingText("正在发送，请稍候...");
            dialog.setCancelable(false);
            dialog.show();
            final long startTime = System.currentTimeMillis();
            final RoleFriendShip fs = hallSubFriendship;
            ChatMsgHelper.sendMoneyMsg(contact, role, fs, orderId, message, true, pkgMoneyId, new OnNetEndListener() {
                @Override
                public void onNetEnd(final int flag, final int errCode, final String errMsg, JSONObject resultObj, Object reserve) {
                    // 加载框至少显示约500毫秒
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (flag == 0 && errCode == 0) {
                                showToast("重发成功！");
                                // On success it opens the direct chat between the sender role and
                                // the receiver, then closes this screen. On failure the screen
                                // stays open with the error toast.
                                ChatActivity.startChat(PkgReceiveDetailActivity.this, roleId, receiverId, "", fs, null);
                                finish();
                            } else {
                                showToast(errMsg + "");
                            }
                        }
                    }, 500 - (System.currentTimeMillis() - startTime));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView, so the receiver holds no reference to this
        // activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resendReceiver);
    }
}
