package com.tencent.gamehelper.manager;

import android.text.TextUtils;

import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.RoleRemark;
import com.tencent.gamehelper.model.UserRemark;
import com.tencent.gamehelper.storage.RoleRemarkStorage;
import com.tencent.gamehelper.storage.UserRemarkStorage;

import java.util.List;

/**
 * The names the user gave other people: remarks on game roles (RoleRemarkStorage) and on
 * platform users (UserRemarkStorage). A role's own remark goes before its user's remark.
 */
public class RemarkManager {
    private static volatile RemarkManager sInstance = null;

    public static RemarkManager getInstance() {
        if (sInstance == null) {
            synchronized (RemarkManager.class) {
                if (sInstance == null)
                    sInstance = new RemarkManager();
            }
        }
        return sInstance;
    }

    /** The user's remark, or "" when there is none. */
    public String getRemarkByUserId(long userId) {
        return getRemarkByUserId(userId, "");
    }

    /** The user's remark, or def when there is none. */
    public String getRemarkByUserId(long userId, String def) {
        if (userId > 0) {
            List<UserRemark> list = UserRemarkStorage.getInstance().getSelectItemList("f_userId = ?",
                    new String[]{userId + ""});
            if (list.size() > 0 && !TextUtils.isEmpty(list.get(0).f_remark)) {
                return list.get(0).f_remark;
            }
        }
        return def;
    }

    /** The role's remark, else its user's remark, else "". */
    public String getRemark(long userId, long roleId) {
        return getRemark(userId, roleId, "");
    }

    /** The role's remark, else its user's remark, else def. */
    public String getRemark(long userId, long roleId, String def) {
        List<RoleRemark> list = RoleRemarkStorage.getInstance().getSelectItemList("f_roleId = ?",
                new String[]{roleId + ""});
        if (list.size() > 0 && !TextUtils.isEmpty(list.get(0).f_remark)) {
            return list.get(0).f_remark;
        }
        return getRemarkByUserId(userId, def);
    }

    public String getRemarkName(Contact contact, String def) {
        if (contact == null) {
            return def;
        }
        return getRemark(contact.f_userId, contact.f_roleId, def);
    }
}
