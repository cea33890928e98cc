package com.tencent.gamehelper.ui.personhomepage.view.commonview;

import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.personhomepage.model.RoleCardCacheItem;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;

import java.util.HashMap;
import java.util.Map;

/**
 * A fragment showing role cards, one per role; the home page presenters find a role's card in it
 * to redraw it with a new answer, and keep the answers it got in its cache.
 */
public abstract class BaseRoleCardFragment extends BaseContentFragment {
    protected Map<Long, RoleCardCacheItem> roleCardCache = new HashMap<>();

    /** The card showing roleId, or null. */
    public abstract BaseRoleCardView getRoleCardView(long roleId);

    /** Loads the cards again; data is what the caller refreshes for, if anything. */
    public abstract void refresh(Object data);

    public Map<Long, RoleCardCacheItem> getRoleCardCache() {
        return roleCardCache;
    }

    public void setRoleCardCache(Map<Long, RoleCardCacheItem> roleCardCache) {
        this.roleCardCache = roleCardCache;
    }
}
