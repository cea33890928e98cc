package com.tencent.gamehelper.ui.rolecard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A role's card: the role card answer ({"data": {...}}) drawn by a RoleCardBinder, with the other
 * roles of the user beside it. create() picks the game's kind of card. bind() takes the data and
 * render() draws it; taps on other roles go to the listener, a tap on one's own card to the
 * callback.
 */
public abstract class BaseRoleCardView extends FrameLayout {
    protected Context context;
    protected int gameId;
    /** The presenter's card mode; 4 is the card of a user without roles. */
    protected int cardStyle;
    protected boolean isSelf;
    protected boolean headerEnabled;
    protected int cardWidth;
    protected HomePageBaseFragment fragment;
    protected RoleCardCallback callback;
    protected RoleCardListener listener;
    protected RoleCardBinder binder;
    protected View cardView;
    protected String cardJson;
    protected int roleCount;
    protected int position;
    protected List<Object> roles = new ArrayList<>();

    public BaseRoleCardView(Context context, int gameId, ViewGroup parent) {
        super(context);
        this.context = context;
        this.gameId = gameId;
        this.binder = new RoleCardBinder(context, gameId);
        cardView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        addView(cardView);
    }

    public abstract int getLayoutId();

    /** Draws the bound card into cardView. */
    public abstract void render();

    public static BaseRoleCardView create(int gameId, int cardStyle, Context context) {
        return create(gameId, cardStyle, context, null);
    }

    public static BaseRoleCardView create(int gameId, int cardStyle, Context context, ViewGroup parent) {
        BaseRoleCardView view;
        if (gameId == 20001) {
            view = new SmobaRoleCardView(context, gameId, parent);
        } else if (gameId == 20003) {
            view = new CfmRoleCardView(context, gameId, parent);
        } else {
            view = new CommonRoleCardView(context, gameId, parent);
        }
        view.cardStyle = cardStyle;
        return view;
    }

    public void setCallback(RoleCardCallback callback) {
        this.callback = callback;
        binder.setListener(callback);
    }

    public void setListener(RoleCardListener listener) {
        this.listener = listener;
    }

    public void setSelf(boolean self) {
        this.isSelf = self;
    }

    public void setCardStyle(int cardStyle) {
        this.cardStyle = cardStyle;
    }

    public void setFragment(HomePageBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setWidth(int width) {
        this.cardWidth = width;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    /**
     * json is the shown role's card answer, count how many roles the user has in the game and
     * roles the other roles' card answers (plus an "add role" entry on one's own page); a null
     * roles keeps the ones bound before.
     */
    public void bind(String json, int gameId, int count, int position, List<Object> roles) {
        this.cardJson = json;
        this.gameId = gameId;
        this.roleCount = count;
        this.position = position;
        if (roles != null) {
            this.roles = roles;
        }
    }

    /** Binds a card without other roles and draws it (the Discover tab's header). */
    public void bindData(String json, int gameId, int count, int position) {
        bind(json, gameId, count, position, null);
        render();
    }

    /** The card's "data" object, or null when there is none. */
    protected JSONObject getCardData() {
        try {
            return cardJson == null ? null : new JSONObject(cardJson).optJSONObject("data");
        } catch (JSONException e) {
            return null;
        }
    }

    /** The role the card shows, read from its data; null before a card is bound. */
    public RoleModel getRoleModel() {
        JSONObject data = getCardData();
        if (data == null) {
            return null;
        }
        RoleModel role = new RoleModel();
        role.f_roleId = JsonUtils.getLong(data, "roleId");
        role.f_roleName = data.optString("roleName");
        role.f_roleIcon = data.optString("roleIcon");
        role.f_isMainRole = data.optBoolean("isMainRole");
        role.f_gameId = gameId;
        role.roleCardJSon = cardJson;
        return role;
    }
}
