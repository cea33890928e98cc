package com.tencent.gamehelper.ui.account;

/**
 * Listener of RoleCardSync: card requests answered, stored roles changed.
 */
public interface RoleCardCallback {
    void onRoleCardSynced(boolean success);

    void onRoleCardChanged(boolean changed);

    boolean isActive();
}
