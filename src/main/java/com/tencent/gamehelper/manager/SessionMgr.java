package com.tencent.gamehelper.manager;

import android.os.Handler;

import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.utils.LogUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionMgr implements EventListener {

    private static volatile SessionMgr sInstance = null;

    private EventCenter2 mProxy;

    Map<String, List<MsgInfo>> mMaplist = new HashMap<>();

    private boolean mStopUpdateSession = false;
    public void setStopUpdateSession(boolean stop){
        mStopUpdateSession = stop;
    }

    public void updateSessionManual() {

        Handler handler = new Handler(DeviceInfo.getInstance().getGameLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                if(mMaplist != null && mMaplist.size() > 0){//更新暂存的msg
                    for(String key : mMaplist.keySet()){
                        List<MsgInfo> msgINfos = mMaplist.get(key);
                        if(msgINfos != null && msgINfos.size() > 0){
                            if(msgINfos.get(0).f_msgType == 0) {
                                onGameMsgListAddOrUpdae(msgINfos);
                            }
                            else if (msgINfos.get(0).f_msgType == 1 || msgINfos.get(0).f_msgType == 3) {
                                onPlatformOrPublicMsgListAddOrUpdate(msgINfos);
                            }
                            else if (msgINfos.get(0).f_msgType == 2) {
                                onPackMsgListAddOrUpdate(msgINfos);
                            }
                        }
                    }
                    mMaplist.clear();
                }

                long costTime = System.currentTimeMillis() - startTime;
                LogUtil2.d("cost_time", "update manual " + costTime);
            }
        });
    }

    public void clearUpdateSession(MsgInfo msgInfo){

        if(msgInfo == null) return;

        String key = "";
        if(msgInfo.f_groupId > 0)
            key = msgInfo.f_msgType + "_" + msgInfo.f_groupId;
        //msgType为2时，key只按接收者区分
        else if(msgInfo.f_msgType == 2)
            key = msgInfo.f_msgType + "_"+ msgInfo.f_toRoleId;
        else
            key = msgInfo.f_msgType + "_" + msgInfo.f_fromRoleId + "_"+ msgInfo.f_toRoleId;

        if(mMaplist.containsKey(key)) {
            List<MsgInfo> msgINfos = mMaplist.get(key);

            if(msgINfos == null || msgINfos.size() <= 0)
                return;

            List<MsgInfo> list = new ArrayList<>();
            list.add(msgINfos.get(msgINfos.size()-1));

            if(list.get(0).f_msgType == 0) {
                onGameMsgListAddOrUpdae(list);
            }
            else if (list.get(0).f_msgType == 1|| list.get(0).f_msgType == 3) {
                onPlatformOrPublicMsgListAddOrUpdate(list);
            }
            else if (list.get(0).f_msgType == 2) {
                onPackMsgListAddOrUpdate(list);
            }

            mMaplist.put(key, new ArrayList<MsgInfo>());
        }
    }

    public static SessionMgr getInstance() {
        if (sInstance == null) {
            synchronized (SessionMgr.class) {
                if (sInstance == null) {
                    sInstance = new SessionMgr();
                }
            }
        }
        return sInstance;
    }

    public SessionMgr() {
        mProxy = new EventCenter2();
        mProxy.register(EventId.ON_STG_MSG_ADD, this);
        mProxy.register(EventId.ON_STG_MSG_MOD, this);
        mProxy.register(EventId.ON_STG_MSG_DEL, this);
        mProxy.register(EventId.ON_STG_ROLEFRIENDSHIP_DEL, this);
        mProxy.register(EventId.ON_STG_APPFRIENDSHIP_ADD, this);
        mProxy.register(EventId.ON_STG_APPFRIENDSHIP_MOD, this);
        mProxy.register(EventId.ON_STG_OFFICIAL_DEL, this);
    }

    @Override
    public void eventProc(EventId eventId, Object param) {
        switch (eventId) {
            case ON_STG_MSG_ADD:
                List<MsgInfo> msgInfoList = (List<MsgInfo>) param;
                if (msgInfoList == null || msgInfoList.size() == 0) {
                    return;
                }
                boolean updateAllGroupChat = true;
                for(MsgInfo msgInfo:msgInfoList){
                    if(msgInfo.f_groupId <= 0){
                        updateAllGroupChat = false;
                        break;
                    }
                }

                Map<String, List<MsgInfo>> map = null;
                if(!mStopUpdateSession || !updateAllGroupChat){
                    map = new HashMap<>();
                }
                else
                    map = mMaplist;

                for (MsgInfo msgInfo : msgInfoList) {

                    String key = "";
                    if(msgInfo.f_groupId > 0)
                        key = msgInfo.f_msgType + "_" + msgInfo.f_groupId;
                        //msgType为2时，key只按接收者区分
                    else if(msgInfo.f_msgType == 2)
                        key = msgInfo.f_msgType + "_"+ msgInfo.f_toRoleId;
                    else
                        key = msgInfo.f_msgType + "_" + msgInfo.f_fromRoleId + "_"+ msgInfo.f_toRoleId;

                    if(map.containsKey(key)){
                        map.get(key).add(msgInfo);
                    }
                    else{
                        List<MsgInfo> list = new ArrayList<>();
                        list.add(msgInfo);
                        map.put(key, list);
                    }

                    List<MsgInfo> msgINfos = map.get(key);
                    if(msgINfos.size() > 100){//超过100即进行删除
                        msgINfos.remove(0);
                    }
                }

                if(!mStopUpdateSession || !updateAllGroupChat) {

                    for(String key : map.keySet()){
                        List<MsgInfo> msgINfos = map.get(key);

                        if(msgINfos == null || msgINfos.size() <= 0)
                            continue;

                        if(msgINfos.get(0).f_msgType == 0) {
                            onGameMsgListAddOrUpdae(msgINfos);
                        }
                        else if (msgINfos.get(0).f_msgType == 1|| msgINfos.get(0).f_msgType == 3) {
                            onPlatformOrPublicMsgListAddOrUpdate(msgINfos);
                        }
                        else if (msgINfos.get(0).f_msgType == 2) {
                            onPackMsgListAddOrUpdate(msgINfos);
                        }
                    }
                }
                break;
            case ON_STG_MSG_MOD:
                List<MsgInfo> msgInfoList2 = (List<MsgInfo>) param;
                if (msgInfoList2 == null || msgInfoList2.size() == 0) {
                    return;
                }
                Map<String, List<MsgInfo>> map2 = new HashMap<>();

                for (MsgInfo msgInfo : msgInfoList2) {

                    String key = "";
                    if(msgInfo.f_groupId > 0)
                        key = msgInfo.f_msgType + "_" + msgInfo.f_groupId;
                    else
                        key = msgInfo.f_msgType + "_" + msgInfo.f_fromRoleId + "_" + msgInfo.f_toRoleId;

                    if(map2.containsKey(key)){
                        map2.get(key).add(msgInfo);
                    }
                    else{
                        List<MsgInfo> list = new ArrayList<>();
                        list.add(msgInfo);
                        map2.put(key, list);
                    }
                }

                for (String key : map2.keySet()) {
                    List<MsgInfo> msgINfos = map2.get(key);
                    if(msgINfos == null || msgINfos.size() <= 0)
                        continue;

                    if(msgINfos.get(0).f_msgType == 0) {
                        onGameMsgListAddOrUpdae(msgINfos);
                    }
                    else if (msgINfos.get(0).f_msgType == 1 || msgINfos.get(0).f_msgType == 3) {
                        onPlatformOrPublicMsgListAddOrUpdate(msgINfos);
                    }
                }
                break;
            case ON_STG_MSG_DEL:
                List<MsgInfo> msgInfoList3 = null;
                try {
                    msgInfoList3 = (List<MsgInfo>) param;
                } catch (Exception err) {
                }
                if (msgInfoList3 == null || msgInfoList3.size() == 0) {
                    return;
                }

                for (MsgInfo msgInfo : msgInfoList3) {
                    if (msgInfo.f_msgType == 0) {
                        onGameMsgDel(msgInfo);
                    } else if (msgInfo.f_msgType == 1 || msgInfo.f_msgType == 3) {
                        onPlatformOrPublicMsgDel(msgInfo);
                    }
                }
                break;
            case ON_STG_ROLEFRIENDSHIP_DEL:
                try {
                    List<RoleFriendShip> ships = (List<RoleFriendShip>) param;

                    if (ships == null || ships.size() == 0) {
                        return;
                    }

                    for (RoleFriendShip ship : ships) {
                        //删除和该对象相关Session
                        onContactDel(ship);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ON_STG_APPFRIENDSHIP_ADD:
            case ON_STG_APPFRIENDSHIP_MOD:
                try {
                    List<AppFriendShip> appFriendShips = (List<AppFriendShip>) param;

                    if (appFriendShips == null || appFriendShips.size() == 0) {
                        return;
                    }

                    //删除f_type为2的关系对应的session
                    for (AppFriendShip ship : appFriendShips) {
                        if (ship.f_type == 2) {
                            Session session = getSession(1, ship.f_userId, ship.f_belongToUserId);
                            if (session != null)
                                SessionStorage.getInstance().del(session);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ON_STG_OFFICIAL_DEL:
                try {
                    List<OfficialAccountsItem> items = (List<OfficialAccountsItem>) param;

                    AppContact myContact = AppContactManager.getInstance().getMySelfContact();

                    if (items == null || items.size() == 0 || myContact == null) {
                        return;
                    }

                    //删除取关公众号的session,记录参数按照Session的使用方法,f_roleId为位置2，f_belongRoleId为位置3
                    for (OfficialAccountsItem item : items) {
                        Session session = getSession(3, item.f_accountId, myContact.f_userId);
                        if (session != null) {
                            MsgStorage.getInstance().delMsgBySession(session);
                            SessionStorage.getInstance().del(session);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void onContactDel(RoleFriendShip ship) {
        if (ship == null || !(ship.f_type == 1 || ship.f_type == 2 ||
                ship.f_type == 3 || ship.f_type == 6 ||
                ship.f_type == 7 || ship.f_type == 8 ||
                ship.f_type == 9 || ship.f_type == 10 ||
                ship.f_type == 11 || ship.f_type == 13 ||
                ship.f_type == 15)) {
            return;
        }
        //单聊
        Session session = SessionMgr.getInstance().getSession(0,
                ship.f_roleId, ship.f_belongToRoleId);
        if (session != null) {
            List<Session> sessionList = new ArrayList<>();
            sessionList.add(session);
            SessionStorage.getInstance().delList(sessionList);
        }
    }

    //更新平台 推送消息
    private synchronized void onPlatformOrPublicMsgListAddOrUpdate(List<MsgInfo> msgInfoList) {

        if (msgInfoList == null || msgInfoList.size() <= 0) {
            return;
        }
        Collections.sort(msgInfoList, getMsgInfoComparator());
        MsgInfo msgInfo = msgInfoList.get(0);
        AppContact myContact = AppContactManager.getInstance().getMySelfContact();
        if (myContact != null && (msgInfo.f_fromRoleId == myContact.f_userId || msgInfo.f_toRoleId == myContact.f_userId)) {
            updateSessionDb(msgInfo.f_msgType, 0, msgInfoList, myContact.f_userId);
        }
    }

    //更新普通消息
    private synchronized void onGameMsgListAddOrUpdae(List<MsgInfo> msgInfoList) {

        if(msgInfoList == null || msgInfoList.size() <= 0)
            return;

        Collections.sort(msgInfoList, getMsgInfoComparator());
        MsgInfo msgInfo = msgInfoList.get(0);
        if(msgInfo.f_groupId == 0){//单聊情况
            //角色发给别人
            if(RoleManager.getInstance().containsRole(msgInfo.f_fromRoleId)){
                updateSessionDb(0, 0, msgInfoList, msgInfo.f_fromRoleId);
            }
            //别人发给角色
            if(RoleManager.getInstance().containsRole(msgInfo.f_toRoleId) && msgInfo.f_status == 0) {
                //没有找到好友关系 补一条好友关系
                if (ContactManager.getInstance().getContact(msgInfo.f_fromRoleId) == null) {
                    Role fromRole = RoleManager.getInstance().getRoleByRoleId(msgInfo.f_fromRoleId);
                    if (fromRole != null){
                        Contact newContact = fromRole.toContact();
                        ContactStorage.getInstance().addOrUpdate(newContact);
                    }
                }
                updateSessionDb(0,0, msgInfoList, msgInfo.f_toRoleId);
            }

        }else{//聊天群,密团，管理群

            //找到所有该群中角色与之相关好友关系
            List<RoleFriendShip> ships = RoleFriendShipManager.getInstance().getShipByContact(msgInfo.f_groupId);
            if(ships != null && ships.size() > 0){
                //这些关系类型只更新当前角色的session
                for(RoleFriendShip ship : ships){
                    if(ship.f_type == 2 || ship.f_type == 3 || ship.f_type == 6 ||
                            ship.f_type == 9 || ship.f_type == 10 || ship.f_type == 12 ||
                            ship.f_type == 13 || ship.f_type == 15){

                        Role myRole = AccountMgr.getInstance().getCurrentRole();
                        if(myRole == null || myRole.f_roleId != ship.f_belongToRoleId){
                            continue;
                        }
                        if(ship.f_type == 12){
                            Contact contact = ContactManager.getInstance().getContact(ship.f_roleId);
                            if(contact != null){
                                Contact gcontact = ContactManager.getInstance().getContact(contact.f_parentGroupId);
                                if(gcontact == null) continue;
                                updateSessionDb(0, gcontact.f_roleId, msgInfoList, ship.f_belongToRoleId);
                            }
                            continue;
                        }
                        if(msgInfo.f_status == 0){//不是已删除
                            updateSessionDb(0, 0, msgInfoList, ship.f_belongToRoleId);
                        }else {//已删除
                            if(msgInfo.f_fromRoleId == ship.f_belongToRoleId) {
                                updateSessionDb(0, 0, msgInfoList, ship.f_belongToRoleId);
                            }
                        }
                    }else{
                        if(msgInfo.f_status == 0){//不是已删除
                            updateSessionDb(0, 0, msgInfoList, ship.f_belongToRoleId);
                        }else {
                            //上报自己发的
                            if(msgInfo.f_fromRoleId == ship.f_belongToRoleId) {
                                updateSessionDb(0, 0, msgInfoList, ship.f_belongToRoleId);
                            }
                        }
                    }
                }
            }
        }
    }

    //包裹消息更新
    private void onPackMsgListAddOrUpdate(List<MsgInfo> msgInfoList) {

        if(msgInfoList == null || msgInfoList.size() <= 0)
            return;

        Collections.sort(msgInfoList, getMsgInfoComparator());
        MsgInfo msgInfo = msgInfoList.get(0);

        Session session = getPackSession(msgInfo, msgInfo.f_toRoleId);
        int newMsgCount = 0;
        if (session != null)
            newMsgCount = session.f_newMsg;
        else
            newMsgCount = msgInfoList.size();
        for (MsgInfo info : msgInfoList) {
            if (session != null)
                newMsgCount = (info.f_createTime > session.f_lastMsgUpdateTime) ? (newMsgCount + 1) : newMsgCount;
        }

        //没有session,直接创建,否则更新session
        if (session != null) {
            if (msgInfo.f_createTime >= session.f_lastMsgUpdateTime) {
                updateSessionData(session, 0, msgInfo, msgInfo.f_toRoleId);
                session.f_newMsg = newMsgCount;
                SessionStorage.getInstance().update(session);
            }
        } else {
            session = new Session();
            updateSessionData(session, 0, msgInfo, msgInfo.f_toRoleId);
            session.f_newMsg = newMsgCount;
            SessionStorage.getInstance().add(session);
        }
    }

    private Comparator<MsgInfo> getMsgInfoComparator() {
        return new Comparator<MsgInfo>() {
            @Override
            public int compare(MsgInfo i1, MsgInfo i2) {
                return i1.f_createTime > i2.f_createTime ? -1 : (i1.f_createTime == i2.f_createTime ? 0 : 1);
            }
        };
    }

    private void updateSessionDb(int type, long roleId, List<MsgInfo> msgInfoList, long myId) {

        if(msgInfoList == null || msgInfoList.size() <= 0){
            return;
        }

        MsgInfo msgInfo = msgInfoList.get(0);
        Session session = getSession(type, roleId > 0 ? roleId : getSessionRoleIdByMsg(msgInfo, myId), myId);
        int newMsgCount = 0;
        if (session != null)
            newMsgCount = session.f_newMsg;
        else
            newMsgCount = 0;

        for (MsgInfo info : msgInfoList) {
            if (info.f_fromRoleId != myId && (session == null || info.f_createTime > session.f_lastMsgUpdateTime))
                newMsgCount++;
        }

        //没有session,直接创建,否则更新session
        if (session != null) {
            if (msgInfo.f_createTime >= session.f_lastMsgUpdateTime) {
                updateSessionData(session, roleId, msgInfo, myId);
                session.f_newMsg = newMsgCount;
                SessionStorage.getInstance().update(session);
            }
        } else {
            session = new Session();
            updateSessionData(session, roleId, msgInfo, myId);
            session.f_newMsg = newMsgCount;
            SessionStorage.getInstance().add(session);
        }
    }

    private void updateSessionData(Session session, long roleId, MsgInfo msgInfo, long myId) {
        if (session == null || msgInfo.f_createTime < session.f_lastMsgUpdateTime)
            return;
        session.f_belongRoleId = myId;
        session.f_fromRoldId = msgInfo.f_fromRoleId;
        session.f_toRoldId = msgInfo.f_toRoleId;
        session.f_groupId = msgInfo.f_groupId;

        if (msgInfo.f_content != null) {
            session.f_msgContent = msgInfo.f_content.replaceAll("\n", " ");
            session.f_showContent = msgInfo.f_content.replaceAll("\n", " ");
            if (msgInfo.f_type == 30) {
                try {
                    JSONObject jsonObject = new JSONObject(msgInfo.f_data);
                    String name = jsonObject.getString("roleName");
                    session.f_msgContent = name + "  " + session.f_msgContent;
                    session.f_showContent = name + "  " + session.f_showContent;
                } catch (JSONException e) {
                	e.printStackTrace();
                }
            }
        } else {
            session.f_msgContent = "";
            session.f_showContent = "";
        }

        session.f_msgId = msgInfo.f_msgId;
        session.f_msgStatus = msgInfo.f_status;
        session.f_roleId = roleId > 0 ? roleId : getSessionRoleIdByMsg(msgInfo, myId);
        session.f_lastMsgUpdateTime = msgInfo.f_createTime;
        session.f_fromRoleIcon = msgInfo.f_fromRoleIcon;
        session.f_toRoleIcon = msgInfo.f_toRoleIcon;
        if (msgInfo.f_msgType == 0) {
            RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(myId, session.f_roleId);
            if(ship != null && ship.f_type == 13) {
                Contact contact = ContactManager.getInstance().getContact(ship.f_roleId);
                if (contact != null) {
                    Contact gameHallGroup = ContactManager.getInstance().getContact(contact.f_owner);
                    if (gameHallGroup != null) {
                        if(myId == contact.f_owner) {
                            session.f_roleName = "我的" + ContactManager.getInstance().getRoleNameById(session.f_roleId);
                        } else {
                            session.f_roleName = gameHallGroup.f_roleName + "的" + ContactManager.getInstance().getRoleNameById(session.f_roleId);
                        }
                    }
                }
            }
            else {
                session.f_roleName = ContactManager.getInstance().getRoleNameById(session.f_roleId);
            }
        } else if (msgInfo.f_msgType == 1) {
            AppContact appContact = AppContactManager.getInstance().getAppContact(session.f_roleId);
            if (appContact != null)
                session.f_roleName = appContact.f_nickname;
        } else if (msgInfo.f_msgType == 3) {
            OfficialAccountsItem item = OfficialAccountManager.getInstance().getOfficialAccountById(session.f_roleId);
            if (item != null)
                session.f_roleName = item.f_name;
        }
        session.f_emojiLinks = msgInfo.f_emojiLinks;
        session.f_msgType = msgInfo.f_type;
        if (msgInfo.f_fromRoleId != myId) {
            ++session.f_newMsg;
        }
        session.f_sessionType = msgInfo.f_msgType;
        ContactProperties properties = ContactPropertiesManager.getInstance().getContactProperties(session.f_roleId, myId, msgInfo.f_msgType);
        if (properties != null) {
            session.f_pushTopTime = properties.f_pushTopTime;
        }
    }

    private long getSessionRoleIdByMsg(MsgInfo msgInfo, long myId) {
        long roleId = 0;
        if (msgInfo.f_groupId != 0) {
            roleId = msgInfo.f_groupId;
        } else {
            if (msgInfo.f_msgType == 2){
                roleId = 0;
            } else {
                roleId = msgInfo.f_fromRoleId != myId ? msgInfo.f_fromRoleId : msgInfo.f_toRoleId;
            }
        }
        return roleId;
    }

    //获取该消息对应session
    public Session getSession(int type, long roleId, long myId) {
        List<Session> sessions = SessionStorage.getInstance().getSelectItemList("f_sessionType = ? AND f_roleId = ? AND f_belongRoleId = ?",
                new String[]{"" + type, "" + roleId, "" + myId});
        if (sessions == null || sessions.size() == 0) {
            return null;
        }
        return sessions.get(0);
    }

    //获取包裹session
    public Session getPackSession(MsgInfo msgInfo, long curRoleId) {
        List<Session> sessions = SessionStorage.getInstance().getSelectItemList("f_sessionType = ? AND f_belongRoleId = ?",
                new String[]{"" + msgInfo.f_msgType, "" + curRoleId});
        if (sessions == null || sessions.size() == 0) {
            return null;
        }
        return sessions.get(0);
    }

    //删除平台或公众号消息后更新session
    private void onPlatformOrPublicMsgDel(MsgInfo msgInfo) {
        if (msgInfo == null)
            return;

        AppContact myContact = AppContactManager.getInstance().getMySelfContact();

        if (myContact == null) {
            return;
        }

        Session session = getSession(msgInfo.f_msgType, getSessionRoleIdByMsg(msgInfo, myContact.f_userId), myContact.f_userId);
        if (session != null && session.f_sessionType == 1) {
            AppFriendShip friendShip = new AppFriendShip();
            friendShip.f_belongToUserId = myContact.f_userId;
            friendShip.f_userId = getSessionRoleIdByMsg(msgInfo, myContact.f_userId);
            List<MsgInfo> msgInfoList = ChatMsgHelper.listFriendChatMsgs(friendShip, 1, 0);
            updateSessionAfterDelMsg(msgInfoList, 0, session);
        } else if (session != null && session.f_sessionType == 3) {
            OfficialAccountsItem item = OfficialAccountManager.getInstance().getOfficialAccountById(session.f_roleId);
            if (item != null) {
                List<MsgInfo> msgInfoList = ChatMsgHelper.listOfficialMsgs(item, 1, 0);
                updateSessionAfterDelMsg(msgInfoList, 0, session);
            }
        }
    }

    //删除普通消息更新session
    private void updateSessionAfterDelMsg(List<MsgInfo> msgInfoList, long grupId, Session session) {
        if (msgInfoList != null && msgInfoList.size() > 0) {
            MsgInfo info = msgInfoList.get(0);
            session.f_lastMsgUpdateTime = info.f_createTime;
            updateSessionData(session, grupId, info, session.f_belongRoleId);
            session.f_newMsg = 0;
            SessionStorage.getInstance().update(session, true);
        } else {
            List<Session> sessionList = new ArrayList<>();
            sessionList.add(session);
            SessionStorage.getInstance().delList(sessionList);
        }
    }

    //删除普通消息
    private void onGameMsgDel(MsgInfo msgInfo) {
        if (msgInfo == null)
            return;

        if (msgInfo.f_groupId == 0) {//单聊情况
            //角色发给别人
            if (RoleManager.getInstance().containsRole(msgInfo.f_fromRoleId)) {
                Session session = getSession(0, getSessionRoleIdByMsg(msgInfo, msgInfo.f_fromRoleId), msgInfo.f_fromRoleId);
                if (session != null) {
                    RoleFriendShip ship = new RoleFriendShip();
                    ship.f_belongToRoleId = session.f_belongRoleId;
                    ship.f_roleId = session.f_roleId;
                    ship.f_type = 0;
                    List<MsgInfo> msgInfoList = ChatMsgHelper.listRoleChatMsgs(ship, 1, 0);
                    updateSessionAfterDelMsg(msgInfoList, 0, session);
                }
            }
            //别人发给角色
            if (RoleManager.getInstance().containsRole(msgInfo.f_toRoleId) && msgInfo.f_status == 0) {
                Session session = getSession(0, getSessionRoleIdByMsg(msgInfo, msgInfo.f_toRoleId), msgInfo.f_toRoleId);
                if (session != null) {
                    RoleFriendShip ship = new RoleFriendShip();
                    ship.f_belongToRoleId = session.f_belongRoleId;
                    ship.f_roleId = session.f_roleId;
                    ship.f_type = 0;
                    List<MsgInfo> msgInfoList = ChatMsgHelper.listRoleChatMsgs(ship, 1, 0);
                    updateSessionAfterDelMsg(msgInfoList, 0, session);
                }
            }
        } else {//聊天群,密团，管理群

            //找到所有该群中角色与之相关好友关系
            List<RoleFriendShip> ships = RoleFriendShipManager.getInstance().getShipByContact(msgInfo.f_groupId);
            if (ships == null || ships.size() <= 0) {
                return;
            }
            for (RoleFriendShip ship : ships) {
                if (ship.f_type == 0)
                    continue;
                if (msgInfo.f_groupId == ship.f_roleId) {
                    if (ship.f_type == 12) {
                        Contact contact = ContactManager.getInstance().getContact(ship.f_roleId);
                        if (contact != null) {
                            Contact gamehallcontact = ContactManager.getInstance().getContact(contact.f_parentGroupId);
                            if (gamehallcontact != null) {
                                Session session = getSession(0, gamehallcontact.f_roleId, ship.f_belongToRoleId);
                                if (session != null) {
                                    List<MsgInfo> msgInfoList = ChatMsgHelper.listRoleChatMsgs(ship, 1, 0);
                                    updateSessionAfterDelMsg(msgInfoList, gamehallcontact.f_roleId, session);
                                }
                            }
                        }
                        continue;
                    }
                    Session session = getSession(0, getSessionRoleIdByMsg(msgInfo, ship.f_belongToRoleId), ship.f_belongToRoleId);
                    if (session != null) {
                        List<MsgInfo> msgInfoList = ChatMsgHelper.listRoleChatMsgs(ship, 1, 0);
                        updateSessionAfterDelMsg(msgInfoList, 0, session);
                    }
                }
            }
        }
    }

    //通过Role得到Session列表(role 和 公会 密团 话题群)
    public List<Session> getSessionByRole(Role role) {
        return SessionStorage.getInstance().getSelectItemList("(f_sessionType = 0 OR f_sessionType = 2) AND f_belongRoleId = ?",
                new String[]{"" + role.f_roleId}, "f_pushTopTime DESC, f_lastMsgUpdateTime DESC", null);
    }

    //通过userId得到session列表(user 和 公众号推送号)
    public List<Session> getSessionByUserId(long userId) {
        return SessionStorage.getInstance().getSelectItemList("(f_sessionType = 1 OR f_sessionType = 3) AND f_belongRoleId = ?",
                new String[]{"" + userId}, "f_pushTopTime DESC, f_lastMsgUpdateTime DESC", null);
    }

    //获取当前角色和平台session
    public List<Session> getRoleAndPlatformSession(Role role, int gameId){
        AppContact mySelf = AppContactManager.getInstance().getMySelfContact();
        List<Session> list = SessionStorage.getInstance().getSelectItemList(
                "(f_belongRoleId = ? OR f_belongRoleId = ?) ",
                new String[]{""+role.f_roleId, mySelf != null ? ""+mySelf.f_userId:"-1"},
                "f_pushTopTime DESC, f_lastMsgUpdateTime DESC", null);

        List<Session> result = new ArrayList<>();
        for(Session session : list){
            if(session.f_sessionType == 3){
                OfficialAccountsItem officialAccountsItem = OfficialAccountManager.getInstance().getOfficialAccountById(session.f_roleId);
                if(officialAccountsItem != null && officialAccountsItem.f_gameId == gameId){
                    result.add(session);
                }
            }else{
                result.add(session);
            }
        }

        return result;
    }

    public boolean hasFolderTag(long userId) {
        return AppPrefs.getInstance().getBoolean("KEY_STRANGER_FOLDER" + userId)
                || AppPrefs.getInstance().getBoolean("KEY_LIVE_FOLDER" + userId)
                || AppPrefs.getInstance().getBoolean("KEY_BATTLE_FOLDER" + userId)
                || AppPrefs.getInstance().getBoolean("KEY_SELF_GROUP_FOLDER" + userId)
                || AppPrefs.getInstance().getBoolean("KEY_MEETING_FOLDER" + userId);
    }

    public boolean isFolder(int filter){
        return filter == 4 || filter == 5
                || filter == 6 || filter == 7;
    }

    public boolean isPrivateSession(Session session){
        return (session.f_sessionType == 0 && session.f_groupId == 0)
                || session.f_sessionType == 1;
    }
}
