/*
 * Base for the home page's list row builders, with shared rows and a factory that picks a per-game
 * subclass from viewType. The factory only constructs, so callers then inject presenter, fragment,
 * role ids and header flag through the setters before any row is built. createItemView handles
 * rows of type 9, 8 and 12, and the protected helpers build role card, battle and failure rows.
 * Rows of type 9 and 12, the role card row and the battle row all read the fragment, so
 * setFragment has to run first.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.PlaceholderEntity;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenter;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageItem;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.view.commonview.BaseRoleCardFragment;
import com.tencent.gamehelper.ui.personhomepage.view.cfmview.CfmHomePageView;
import com.tencent.gamehelper.ui.personhomepage.view.commonview.CommonHomePageView;
import com.tencent.gamehelper.ui.personhomepage.view.dnfview.HomePageItemAdapter;
import com.tencent.gamehelper.ui.personhomepage.view.nzview.NzHomePageView;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaHomepageAdapter;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.rolecard.RoleCardCallback;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HomePageViewBase implements HomePageBaseFragment.RoleCardProvider {
	protected Context context;
	protected Activity activity;

	protected HomePagePresenter callback;
	protected BaseRoleCardFragment roleCardFragment;
	protected HomePageBaseFragment fragment;
	protected long roleIdA;
	protected long roleIdB;
	protected boolean headerEnabled;
	protected int viewType;
	protected int itemType;

	public HomePageViewBase(Context context, Activity activity, int viewType) {
		this.context = context;
		this.activity = activity;
		this.viewType = viewType;
	}

	public View createItemView(int type, int position, View convertView,
			ViewGroup parent) {
		// Inflation happens only when the list has no recycled view to offer. Any other type
		// passed with a null convertView comes back as null.
		if (convertView == null) {
			switch (type) {
			case 9:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.home_page_empty_view, parent, false);
				SkinManager.getInstance().applySkin(R.layout.home_page_empty_view,
						convertView);
				break;
			case 8:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.loading_foot, parent, false);
				break;
			case 12:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.home_page_transparent_view, parent, false);
				break;
			}
		} 
		
		// This runs on every call, recycled or not, so the click target and the spacer height are
		// refreshed on each bind.
		switch (type) {
		case 9:
			ViewUtils.findView(convertView, R.id.binding_role_btn).setOnClickListener(fragment);
			break;
		case 12:
			// The spacer takes the fragment's current top offset; a top offset of 300 px gives a
			// 300 px transparent row.
			int tranHeight = fragment.getTopOffset();
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			params.height = tranHeight;
			convertView.setLayoutParams(params);
			break;
		}
		
		return convertView;
	}

	/**
	 * The default adds no extra view; subclasses can override it.
	 */
	public View createExtraView(int type, View convertView, ViewGroup parent) {
		return null;
	}

	public int getViewType() {
		return viewType;
	}

	@Override
	public BaseRoleCardFragment getRoleCard() {
		return roleCardFragment;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void setCallback(HomePagePresenter callback) {
		this.callback = callback;
	}

	/**
	 * roleId is kept as roleIdA and gamerRoleId as roleIdB.
	 */
	public void setRoleIds(long roleId, long gamerRoleId) {
		this.roleIdA = roleId;
		this.roleIdB = gamerRoleId;
	}

	public void setFragment(HomePageBaseFragment fragment) {
		this.fragment = fragment;
	}
	
	public void setHeaderEnabled(boolean enabled)
	{
		this.headerEnabled = enabled;
	}

	public static HomePageViewBase create(Context context, Activity activity,
			int viewType) {
		HomePageViewBase viewBase = null;
		// Only four viewType values get a dedicated subclass; every other value, including unknown
		// ones, falls back to CommonHomePageView.
		if (viewType == 20001) {
			viewBase = new SmobaHomepageAdapter(context, activity, viewType);
		} else if (viewType == 10012) {
			viewBase = new NzHomePageView(context, activity, viewType);
		} else if (viewType == 20003) {
			viewBase = new CfmHomePageView(context, activity, viewType);
		} else if (viewType == 10014) {
			viewBase = new HomePageItemAdapter(context, activity, viewType);
		} else {
			viewBase = new CommonHomePageView(context, activity, viewType);
		}
		return viewBase;
	}

	/** The role card row: the item's first line on the card, its other lines as the card's others. */
	protected View createRoleCardRow(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it already is a BaseRoleCardView. Otherwise a card is
		// built from viewType and the fragment's role count.
		BaseRoleCardView card = convertView instanceof BaseRoleCardView ? (BaseRoleCardView) convertView
				: BaseRoleCardView.create(viewType, fragment.getRoleCount(), context, parent);
		HomePageItem item = (HomePageItem) fragment.getItemAt(position);
		HomePageState state = fragment.getPageState();
		// The card is in owner mode when the page's target user is the signed-in user.
		boolean self = state.targetUserId == state.selfUserId;
		card.setCallback((RoleCardCallback) fragment);
		card.setSelf(self);
		card.setCardStyle(item.subType);
		card.setFragment(fragment);
		card.setListener(callback);
		card.setHeaderEnabled(headerEnabled);
		List<Object> others = new ArrayList<>();
		for (int i = 1; item.lines != null && i < item.lines.size(); i++) {
			others.add(item.lines.get(i));
		}
		// On the owner's own page with the header off, one PlaceholderEntity is appended after the
		// real lines.
		if (self && !headerEnabled) {
			others.add(new PlaceholderEntity());
		}
		// bind needs a first line, so an item with no lines skips binding but is still rendered.
		if (item.lines != null && item.lines.size() > 0) {
			card.bind(item.lines.get(0), viewType, item.lines.size(), position, others);
		}
		card.render();
		return card;
	}

	/** One match's row. */
	protected View createBattleRow(int position, View convertView, ViewGroup parent) {
		// A recycled battle row is reused only when it has the right class; the view binds itself
		// for this position.
		BaseBattleView battle = convertView instanceof BaseBattleView ? (BaseBattleView) convertView
				: BaseBattleView.create(activity, context, viewType, parent);
		battle.setFragment(fragment);
		battle.onBindView(position, battle);
		return battle;
	}

	/** The failure row: a tap asks the fragment to load again. */
	protected View createFailRow(ViewGroup parent) {
		// A fresh failure view is inflated on every call; convertView is not reused here.
		View fail = LayoutInflater.from(context).inflate(R.layout.home_page_fail_item_view, parent, false);
		fail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.onReload();
			}
		});
		return fail;
	}
}
