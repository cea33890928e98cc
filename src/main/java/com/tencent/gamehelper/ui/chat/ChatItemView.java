/*
 * Base class for one row of the chat list: each subclass supplies a layout and wires its views,
 * and this class supplies the shared binding logic. The constructor inflates the subclass layout
 * and then calls initView. Each bind method stores the chat item and one relationship object, then
 * calls updateView. Subclasses call bindMsgInfo or bindMsgInfoDetail from updateView to fill the
 * name, user level, online or gender icon, avatar frame, relation badge and team position icon
 * from a MsgInfo. The static create2 maps a chat item's type code to the matching subclass.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.utils.AccountUtil;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.view.BannedChatItemView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 聊天项目view
 */
public abstract class ChatItemView extends FrameLayout {

    /**
     * State from the latest bind call. Each bind method replaces chatData and only its own
     * relationship field, so the other two keep whatever an earlier bind on this view stored.
     */
    protected ChatItem chatData;
    protected RoleFriendShip roleFriendShip;
    protected AppFriendShip appFriendShip;
    protected OfficialAccountsItem officialAccount;

    /**
     * Child views that the subclass's initView is expected to assign. bindMsgInfo,
     * bindMsgInfoDetail, bindUserLevel and hideExtras use them without null checks.
     */
    protected LinearLayout contentLayout;
    protected ImageView onlineIcon;
    protected TextView nameView;
    protected TextView jobView;
    protected TextView levelView;
    protected TextView userLevelView;
    protected ImageView frameView;

    /**
     * Called from the base constructor, which runs before the subclass's own field initializers,
     * so it must not depend on subclass instance fields.
     */
    protected abstract int getLayoutId();

    /**
     * Runs right after the layout is added, so findViewById already sees the inflated children
     * here; like getLayoutId it runs before subclass field initializers.
     */
    protected abstract void initView();

    /**
     * Called at the end of every bind method, after chatData and the relationship field have been
     * set.
     */
    protected abstract void updateView();

    public ChatItemView(Context context) {
        super(context);
        int layoutId = getLayoutId();
        addView(LayoutInflater.from(context).inflate(layoutId, null));
        initView();
    }

    public void bindRoleFriendShip(ChatItem chatData, RoleFriendShip roleFriendShip){
        this.chatData = chatData;
        this.roleFriendShip = roleFriendShip;
        updateView();
    }

    public void bindAppFriendShip(ChatItem chatData, AppFriendShip appFriendShip){
        this.chatData = chatData;
        this.appFriendShip = appFriendShip;
        updateView();
    }

    public void bindOfficialAccount(ChatItem chatData, OfficialAccountsItem officialAccount){
        this.chatData = chatData;
        this.officialAccount = officialAccount;
        updateView();
    }

    /**
     * Collapses the detail area for rows that show only the name. The cast requires the given
     * parent to sit inside a LinearLayout; any other parent type throws ClassCastException.
     */
    protected void hideExtras(View contentLayoutParent) {
        contentLayout.setVisibility(GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayoutParent.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        contentLayoutParent.setLayoutParams(params);
        onlineIcon.setVisibility(GONE);
    }

    /**
     * Shared long-press handler. It reads the MsgInfo from the plain view tag first, or else from
     * the tag keyed by R.id.long_click. It then builds an action menu suited to the message type.
     * The press is reported as handled even when no MsgInfo is found or the type matches no
     * branch.
     */
    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            MsgInfo msgInfo = null;
            if(v != null && v.getTag() != null && v.getTag() instanceof MsgInfo){
                msgInfo = (MsgInfo)v.getTag();
            }else if(v != null && v.getTag(R.id.long_click) != null && v.getTag(R.id.long_click) instanceof MsgInfo){
                msgInfo = (MsgInfo)v.getTag(R.id.long_click);
            }
            if(msgInfo != null) {
                // Type 0 is a game-role message. A positive group id means a group chat, so the
                // group's contact is used and this row is attached to the menu. Otherwise the
                // contact of the role the message was sent to is used.
                if (msgInfo.f_msgType == 0) {
                    if (msgInfo.f_groupId > 0) {
                        Contact contact = ContactManager.getInstance().getContact(msgInfo.f_groupId);
                        MsgActionMenu menu = new MsgActionMenu(getContext(), msgInfo, contact, AccountMgr.getInstance().getCurrentRole(), roleFriendShip);
                        menu.setItemView(ChatItemView.this);
                        menu.show(v);
                    } else {
                        Contact otherContact = ContactManager.getInstance().getContact(msgInfo.f_toRoleId);
                        MsgActionMenu menu = new MsgActionMenu(getContext(), msgInfo, otherContact, AccountMgr.getInstance().getCurrentRole(), roleFriendShip);
                        menu.show(v);
                    }
                } else if (msgInfo.f_msgType == 1) {
                    // Type 1 pairs the app's own contact with the target app contact and the
                    // stored appFriendShip. Type 3 pairs it with the stored official account.
                    new MsgActionMenu(getContext(), msgInfo, AppContactManager.getInstance().getMySelfContact(),
                            AppContactManager.getInstance().getAppContact(msgInfo.f_toRoleId), appFriendShip).show(v);
                } else if(msgInfo.f_msgType == 3){
                    new MsgActionMenu(getContext(), msgInfo, AppContactManager.getInstance().getMySelfContact(), officialAccount).show(v);
                }
            }

            return true;
        }
    };

    /**
     * Expects the clicked view's tag to be the other party's role id as a Long. It opens the chat
     * screen only when the context is an Activity and a role friendship is bound, passing that
     * friendship's owning role as the local side.
     */
    protected View.OnClickListener openBlackChatListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
         if ( v.getTag() != null && v.getTag() instanceof Long) {
                final long otherRoleId = (Long) v.getTag();
                if (getContext() instanceof Activity && roleFriendShip != null) {
                    OpenBlackChatFragment.launch((Activity) getContext(), roleFriendShip.f_belongToRoleId, otherRoleId, null, null, 0, 0L);
                }
            }
        }
    };

    /**
     * Compact binding. It clears the job and level text and the icon image, because a recycled row
     * may still show values from a previous message. The avatar frame then decides the icon's
     * visibility. A relation badge is shown when the sender has a relation to the owning role.
     * Otherwise the team position icon is tried.
     */
    protected void bindMsgInfo(MsgInfo msgInfo) {
        contentLayout.setVisibility(VISIBLE);

        String displayName = getDisplayName(msgInfo);
        nameView.setText(displayName);
        nameView.setTextColor(0xFFFF3D4A);
        bindUserLevel(msgInfo);
        jobView.setText("");
        levelView.setText("");
        onlineIcon.setImageResource(0);
        ChatItemView.loadAvatarFrame(frameView, onlineIcon, msgInfo.f_border);
        int relationType = 0;
        ImageView relationView = (ImageView) findViewById(R.id.avatar_relationType);
        if(relationView != null) {
            relationView.setVisibility(View.GONE);
            // The relation lookup is skipped for the owner's own messages. The loop does not
            // break, so if several entries share the sender's role id, the last one wins.
            if (roleFriendShip != null && roleFriendShip.f_belongToRoleId != msgInfo.f_fromRoleId) {
                List<RoleFriendShip> list = RoleFriendShipManager.getInstance().getGameFriendShipList(roleFriendShip.f_belongToRoleId);
                relationType = 0;
                for (RoleFriendShip shipItem : list) {
                    if (shipItem.f_roleId == msgInfo.f_fromRoleId) {
                        relationType = shipItem.f_relationType;
                    }
                }
                if (relationType > 0) {
                    relationView.setVisibility(View.VISIBLE);
                    // The badge image address is built by appending the relation type to a fixed
                    // path. For example, type 3 yields a file named 20001_3.png.
                    String url = "http://img.example/images/snsrelation/20001_" + relationType + ".png";
                    ImageLoader.getInstance().displayImage(url, relationView, ImageOptions.relationOptions);
                }
            }
        }
        ImageView teamTypeView = (ImageView)findViewById(R.id.avatar_teamType);
        if(teamTypeView != null) {
            teamTypeView.setVisibility(View.GONE);
        }
        // If the layout has no relation view, relationType stays 0 and the team icon is still
        // tried. loadTeamIcon accepts a null view.
        if(relationType <= 0) {
            final GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            Contact contact = ContactManager.getInstance().getContact(msgInfo.f_fromRoleId);
            if(gameItem != null && contact != null) {
                loadTeamIcon(teamTypeView,msgInfo.f_groupId,gameItem.f_gameId,contact.f_teamPosData);
            }
        }
    }

    /**
     * Full binding used for detailed rows. It follows the same relation and team logic as
     * bindMsgInfo, but also fills the role description or the job and level, and picks the icon by
     * friendship type.
     */
    protected void bindMsgInfoDetail(MsgInfo info) {
        contentLayout.setVisibility(VISIBLE);

        String displayName = getDisplayName(info);
        nameView.setText(displayName);
        // A non-empty role description takes the level slot and blanks the job. Otherwise the job
        // is shown as text, and a numeric level such as "45" gets the "Lv" prefix to become
        // "Lv45". A non-numeric level is shown as is, and null shows as empty.
        if (!TextUtils.isEmpty(info.f_fromRoleDesc)) {
            levelView.setText(info.f_fromRoleDesc);
            jobView.setText("");
        } else {
            jobView.setText(info.f_fromRoleJob + "");
            if (AccountUtil.isNumeric(info.f_stringFromRoleLevel)) {
                levelView.setText("Lv" + info.f_stringFromRoleLevel);
            } else {
                levelView.setText(info.f_stringFromRoleLevel == null ? "" : info.f_stringFromRoleLevel);
            }
        }
        bindUserLevel(info);
        // For the listed friendship types the icon shows the sender's gender. For any other type,
        // or with no friendship bound, it shows where the sender is online: f_from 1 selects the
        // game icon, and any other value selects the mobile icon.
        if (roleFriendShip != null
                && (roleFriendShip.f_type == 2 || roleFriendShip.f_type == 3
                || roleFriendShip.f_type == 6 || roleFriendShip.f_type == 7 || roleFriendShip.f_type == 8 || roleFriendShip.f_type == 9
                || roleFriendShip.f_type == 10 || roleFriendShip.f_type == 12 || roleFriendShip.f_type == 13 || roleFriendShip.f_type == 15)) {
            setGenderIcon(info.f_sex);
        } else {
            if (info.f_from == 1) {
                onlineIcon.setImageResource(R.drawable.contact_game_online);
            } else {
                onlineIcon.setImageResource(R.drawable.contact_moblie_online);
            }
        }
        // Must run after the icon image is chosen. The frame loader sets the icon visible again,
        // and once a frame arrives it may hide the icon for non-male borders.
        ChatItemView.loadAvatarFrame(frameView, onlineIcon, info.f_border);
        int relationType = 0;
        ImageView relationView = (ImageView) findViewById(R.id.avatar_relationType);
        if(relationView != null) {
            relationView.setVisibility(View.GONE);
            if (roleFriendShip != null && roleFriendShip.f_belongToRoleId != info.f_fromRoleId) {
                List<RoleFriendShip> list = RoleFriendShipManager.getInstance().getGameFriendShipList(roleFriendShip.f_belongToRoleId);
                for (RoleFriendShip shipItem : list) {
                    if (shipItem.f_roleId == info.f_fromRoleId) {
                        relationType = shipItem.f_relationType;
                    }
                }
                if (relationType > 0) {
                    relationView.setVisibility(View.VISIBLE);
                    String url = "http://img.example/images/snsrelation/20001_" + relationType + ".png";
                    ImageLoader.getInstance().displayImage(url, relationView, ImageOptions.relationOptions);
                }
            }
        }
        ImageView teamTypeView = (ImageView) findViewById(R.id.avatar_teamType);
        if (teamTypeView != null) {
            teamTypeView.setVisibility(View.GONE);
        }
        if (relationType <= 0) {
            final GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            Contact contact = ContactManager.getInstance().getContact(info.f_fromRoleId);
            if (gameItem != null && contact != null) {
                ChatItemView.loadTeamIcon(teamTypeView, info.f_groupId, gameItem.f_gameId, contact.f_teamPosData);
            }
        }
    }

    /**
     * Returns the raw role name when no platform account is known, when the sender has no positive
     * user id, or when the sender is the current user. In every other case it asks RemarkManager
     * for a remark and passes the role name as the second argument.
     */
    private String getDisplayName(MsgInfo msgInfo){
        String name = msgInfo.f_fromRoleName;
        AccountMgr.PlatformAccountInfo currentAccount = AccountMgr.getInstance().getPlatformAccountInfo();
        if(currentAccount == null || msgInfo.f_fromUserId <= 0 || msgInfo.f_fromUserId == JsonUtils.toLongId(currentAccount.userId)){
            return name;
        }else{
            return RemarkManager.getInstance().getRemarkByUserId(msgInfo.f_fromUserId, msgInfo.f_fromRoleName);
        }
    }
    /**
     * Hides the level badge first, so a recycled row never keeps a stale badge. It is shown again
     * only when the message carries a non-empty level string.
     */
    private void bindUserLevel(MsgInfo msgInfo){
        if(msgInfo == null){
            userLevelView.setVisibility(GONE);
        }else{
            userLevelView.setVisibility(GONE);
            if(!TextUtils.isEmpty(msgInfo.f_userLevel)){
                userLevelView.setVisibility(VISIBLE);
                userLevelView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(AppInitializer.getInstance().getContext(), ChatItemView.this.getResources().getString(R.string.user_level_tip), Toast.LENGTH_SHORT).show();
                    }
                });

                // Left padding shrinks as the level text grows: one character gets 16dp, two get
                // 14dp, and three or more get 12dp. For example, "7" is padded 16dp and "120" is
                // padded 12dp. The monospace span covers the whole string.
                int len = msgInfo.f_userLevel.length();
                int distance = 12;
                if(len == 1){
                    distance = 16;
                }else if(len == 2){
                    distance = 14;
                }
                userLevelView.setPadding(ImageOptions.dp2px(AppInitializer.getInstance().getContext(), distance), 0, 0, 0);
                SpannableString ss = new SpannableString(msgInfo.f_userLevel);
                ss.setSpan(new TypefaceSpan("monospace"), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                userLevelView.setText(ss);
            }else{
                userLevelView.setVisibility(GONE);
            }
        }
    }
    /**
     * A sender counts as top rank only when its rank equals 5. A null message returns false.
     */
    public static boolean isTopRank(MsgInfo msg){
        return msg != null && msg.f_fromRoleRank == 5;
    }

    /**
     * teamPosData is a JSON object keyed by group id as a string, whose value is a position id.
     * For example, groupId 12, gameId 20001 and {"12":"3"} load the image 20001_3.png. A missing
     * key gives an empty string from optString, so the icon stays hidden. Malformed JSON is logged
     * and also leaves it hidden.
     */
    public static void loadTeamIcon(ImageView imageView, long groupId, int gameId, String teamPosData){
        if(imageView != null) {
            imageView.setVisibility(GONE);
            if(!TextUtils.isEmpty(teamPosData)){
                //groupId and pos info
                try {
                    JSONObject posJson = new JSONObject(teamPosData);
                    String posId = posJson.optString(groupId+"");
                    if(!TextUtils.isEmpty(posId)) {
                        String url = "http://img.example/images/grouppos/" + gameId + "_" + posId + ".png";
                        ImageLoader.getInstance().displayImage(url, imageView);
                        imageView.setVisibility(VISIBLE);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gender 1 selects the male icon and 2 the female icon; any other value clears the image with
     * resource 0.
     */
    protected void setGenderIcon(int gender) {
        if (gender == 1) {
            onlineIcon.setImageResource(R.drawable.contact_male);
        } else if (gender == 2) {
            onlineIcon.setImageResource(R.drawable.contact_female);
        } else {
            onlineIcon.setImageResource(0);
        }
    }

    /**
     * The border string serves both as the frame image address and as a source of URL parameters.
     * Its "sex" parameter decides whether the gender icon stays visible after the frame loads. A
     * missing or non-numeric value leaves gender at 0, which counts as not male.
     */
    public static void loadAvatarFrame(final ImageView frameImage, final ImageView genderIcon, String border) {
        Map<String, ?> borderMap = AccountUtil.parseUrlParams(border);
        String genderStr = (String)borderMap.get("sex");
        int gender = 0;
        if(genderStr != null){
            try {
                gender = Integer.parseInt(genderStr);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        final boolean isMale = (gender == 1);
        // The frame is reset to hidden and the icon to visible before loading. This way a recycled
        // row shows no old frame while a new one loads, and a row with an empty border keeps its
        // icon.
        frameImage.setVisibility(View.GONE);
        genderIcon.setVisibility(View.VISIBLE);
        if(border == null || TextUtils.isEmpty(border)) {
            // 图片Url为空
            frameImage.setVisibility(View.GONE);
            return;
        }
        MyImageLoader imageLoader = MyImageLoader.getLoader(AppInitializer.getInstance().getContext(), MyImageLoader.Type.STEADY);
        if (imageLoader != null) {
            // The border is stored as the frame's tag so the asynchronous callback can tell
            // whether the view has since been rebound to another border.
            frameImage.setTag(border);
            imageLoader.loadImage(border, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {

                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String borderUrl, View view, Bitmap bitmap) {
                    // Results for a border other than the one currently tagged are dropped.
                    // Without this check, a slow load could place an old frame on a reused row.
                    Object tags = frameImage.getTag();
                    if (borderUrl == null || TextUtils.isEmpty(borderUrl)
                            || tags == null || !(tags instanceof String)
                            || !TextUtils.equals(borderUrl, (String)tags)) {
                        return;
                    }
                    if (bitmap != null) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        ViewGroup.LayoutParams lp = frameImage.getLayoutParams();
                        if (lp == null) {
                            return;
                        }
                        // The frame is scaled to the view's fixed width while keeping the bitmap's
                        // aspect ratio. For example, a 200x100 bitmap in a view 80 pixels wide
                        // gets a height of 100*80/200 = 40. The computation uses integer division.
                        int newHeight = height * lp.width / width;
                        lp.height = newHeight;
                        frameImage.setLayoutParams(lp);
                        frameImage.setImageBitmap(bitmap);
                        frameImage.setVisibility(View.VISIBLE);
                        // The icon is hidden once a frame is shown, unless the border marks the
                        // user as male.
                        if (isMale) {
                            genderIcon.setVisibility(View.VISIBLE);
                        } else {
                            genderIcon.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {

                }
            });
        }
    }

    /**
     * Maps the chat item's type code to a row subclass. Codes without a case, such as 25 to 27 or
     * anything above 42, fall through to an empty row, as does code 0. Each call builds a new view
     * whose constructor has already inflated its layout and run initView.
     */
    public static ChatItemView create2(ChatItem chatItem, Context context){
        ChatItemView itemView;
        switch (chatItem.type){
            case 0: {
                itemView = new EmptyChatItemView(context);
                break;
            }
            case 1:{
                itemView = new TimeChatItemView(context);
                break;
            }
            case 2:{
                itemView = new SystemChatItemView(context);
                break;
            }
            case 3:{
                itemView = new TextLeftChatItemView(context);
                break;
            }
            case 4:{
                itemView = new TextRightChatItemView(context);
                break;
            }
            case 5: {
                itemView = new LocalImgLeftItemView(context);
                break;
            }
            case 6:{
                itemView = new LocalImgRightItemView(context);
                break;
            }
            case 7:{
                itemView = new LinkLeftChatItemView(context);
                break;
            }
            case 8:{
                itemView = new LinkRightChatItemView(context);
                break;
            }
            case 9:{
                itemView = new BannedChatItemView(context);
                break;
            }
            case 10:{
                itemView = new PkgLeftItemView(context);
                break;
            }
            case 11:{
                itemView = new PkgRightItemView(context);
                break;
            }
            case 12:{
                itemView = new PkgTipsItemView(context);
                break;
            }
            case 13:{
                itemView = new TipChatItemView(context);
                break;
            }
            case 14:{
                itemView = new SelfGroupTipChatItemView(context);
                break;
            }
            case 15:{
                itemView = new DistanceLeftChatItemView(context);
                break;
            }
            case 16:{
                itemView = new DistanceRightChatItemView(context);
                break;
            }
            case 17:{
                itemView = new NetImgLeftItemView(context);
                break;
            }
            case 18:{
                itemView = new NetImgRightItemView(context);
                break;
            }
            case 19:{
                itemView = new TextStyleTextChatItemView(context);
                break;
            }
            case 20:{
                itemView = new TextStyleLocalImgItemView(context);
                break;
            }
            case 21:{
                itemView = new TextStyleLinkChatItemView(context);
                break;
            }
            case 22:{
                itemView = new TextStylePkgChatItemView(context);
                break;
            }
            case 23:{
                itemView = new TextStyleDistanceChatItemView(context);
                break;
            }
            case 24:{
                itemView = new TextStyleNetImgChatItemView(context);
                break;
            }
            case 28:{
                itemView = new BattleReportItemView(context);
                break;
            }
            case 29:{
                itemView = new BattleLeftItemView(context);
                break;
            }
            case 30:{
                itemView = new BattleRightItemView(context);
                break;
            }
            case 31: {
                itemView = new OfficialChatItemView(context);
                break;
            }
            case 32:{
                itemView = new RoleTipItemView(context);
                break;
            }
            case 33:{
                itemView = new DiceLeftItemView(context);
                break;
            }
            case 34:{
                itemView = new DiceRightItemView(context);
                break;
            }
            case 35:{
                itemView = new TextStyleDiceChatItemView(context);
                break;
            }
            case 36:{
                itemView = new LiveRoomGiftChatItemView(context);
                break;
            }
            case 37:{
                itemView = new LiveRoomTextChatItemView(context);
                break;
            }
            case 38:{
                itemView = new LiveRoomNetImgChatItemView(context);
                break;
            }
            case 39:{
                itemView = new LiveRoomDistanceChatItemView(context);
                break;
            }
            case 40:{
                itemView = new LiveRoomMyNetImageChatItemView(context);
                break;
            }
            case 41: {
                itemView = new OfficialRemindMsgChatItemView(context);
                break;
            }
            case 42: {
                itemView = new LiveRoomDiceChatItemView(context);
                break;
            }
            default:{
                itemView = new EmptyChatItemView(context);
                break;
            }
        }
        return itemView;
    }
}
