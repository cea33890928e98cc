/*
 * Role-management panel on a person's home page, listing account title rows and role rows.
 * initView shows the account-management entry only on the viewer's own page and attaches the
 * adapter. updateRoles hands role data to the adapter, and the fragment's first role decides which
 * role row gets the check mark. Tapping a role row or a list item switches the fragment to a tab,
 * while tapping the entry opens account management for the page's game. initView must run before
 * updateRoles, because the adapter does not exist until then.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.account.GameIconRegistry;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.data.RoleManageItem;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RoleManageView extends BaseRoleManageView implements View.OnClickListener
{
	private ListView roleListView;
	private RoleAdapter adapter;

	public RoleManageView(Context context, HomePageBaseFragment fragment)
	{
		super(context, fragment);
	}

	@Override
	public void initView(View view)
	{
		View roleManage = view.findViewById(R.id.role_manage);
		HomePageState state = fragment.getPageState();
		if (state.targetUserId == state.selfUserId)
		{
			roleManage.setVisibility(View.VISIBLE);
		}
		else
		{
			roleManage.setVisibility(View.GONE);
		}

		// The listener is attached even when the entry is hidden, so it simply gets no taps on
		// other users' pages.
		roleManage.setOnClickListener(this);

		roleListView = (ListView) view.findViewById(R.id.role_manage_list_view);

		adapter = new RoleAdapter();
		roleListView.setAdapter(adapter);
		// The list position goes straight to the fragment as the tab index.
		roleListView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.smoba_role_manage_layout;
	}

	@Override
	public void updateRoles(List<RoleManageItem> items)
	{
		// Before initView there is no adapter, and roles passed in are dropped rather than queued.
		if (adapter != null)
		{
			adapter.setItems(items);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only role rows carry this tag, set in getView, so a tap on the management entry falls
		// through to the id switch below.
		Object tag = v.getTag(R.id.role_manage_item);
		if (tag instanceof RoleManageItem)
		{
			RoleManageItem item = (RoleManageItem) tag;
			if (!item.isTitle && adapter != null)
			{
				List<RoleManageItem> items = adapter.getItems();
				// The tab index is the item's position in the full list, title rows included. The
				// first item with a matching roleId wins, and the return skips the id switch.
				for (int i = 0; i < items.size(); i++)
				{
					if (items.get(i).roleId == item.roleId)
					{
						fragment.setTabIndex(i);
						fragment.onTabReselected();
						return;
					}
				}
			}
		}

		switch (v.getId())
		{
			case R.id.role_manage:
			{
				openAccountManage();
				break;
			}
		}

	}

	private void openAccountManage()
	{
		Intent intent = new Intent(context, AccountManageActivity2.class);
		// The game id of the page being shown is passed so the account screen opens on that game.
		intent.putExtra("current_gameId", fragment.getPageState().gameId);
		context.startActivity(intent);
	}

	private class RoleAdapter extends BaseAdapter
	{
		/**
		 * The adapter keeps its own list, filled by copying in setItems.
		 */
		private List<RoleManageItem> items = new ArrayList<RoleManageItem>();

		public void setItems(List<RoleManageItem> items)
		{
			// A null list leaves the current rows unchanged; an empty list clears them.
			if (items != null)
			{
				this.items.clear();
				this.items.addAll(items);
				notifyDataSetChanged();
			}
		}

		public List<RoleManageItem> getItems()
		{
			return items;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getItemViewType(int position)
		{
			Object o = getItem(position);
			if (o instanceof RoleManageItem)
			{
				RoleManageItem item = (RoleManageItem) o;
				// Titles are type 0 and roles type 1, matching getViewTypeCount of 2, so the
				// ListView only recycles a view into a row of the same type.
				return item.isTitle ? 0 : 1;
			}

			return super.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int type = getItemViewType(position);

			if (convertView == null)
			{
				if (type == 0)
				{
					convertView = LayoutInflater.from(context).inflate(
							R.layout.role_manage_title_item, parent, false);
				}
				else
				{
					convertView = LayoutInflater.from(context).inflate(
							R.layout.role_manage_normal_item, parent, false);
				}
			}

			RoleManageItem item = items.get(position);
			// The selected role is taken from the fragment's first role, cast to RoleModel; with
			// no roles, no row is marked.
			List<Role> roles = fragment.getRoles();
			RoleModel roleModel = null;
			if (roles != null && roles.size() > 0)
			{
				roleModel = (RoleModel) roles.get(0);
			}

			if (type == 0)
			{
				ImageView headIcon = (ImageView) ViewUtils.findView(convertView, R.id.head_icon);
				TextView userName = (TextView) ViewUtils.findView(convertView, R.id.user_name);
				TextView accountType = (TextView) ViewUtils.findView(convertView, R.id.account_type);

				ImageLoader.getInstance().displayImage(item.headUrl, headIcon, ImageOptions.defaultOptions);
				userName.setText(item.userName);
				accountType.setText(item.accountType);
			}
			else
			{
				View roleitem = ViewUtils.findView(convertView, R.id.role_manage_normal_item);
				TextView roleName = (TextView) ViewUtils.findView(convertView, R.id.role_name);
				ImageView jobImg = (ImageView) ViewUtils.findView(convertView, R.id.job_img);
				TextView areaServerName = (TextView) ViewUtils.findView(convertView, R.id.area_server_name);
				ImageView isSelect = (ImageView) ViewUtils.findView(convertView, R.id.is_select);

				roleName.setText(item.roleName);
				// The icon key is "smoba" plus the job, so job 3 looks up "smoba3". A job with no
				// registered icon shows smoba0.
				if (GameIconRegistry.iconResIds.get("smoba" + item.job) != null)
				{
					jobImg.setBackgroundResource(GameIconRegistry.iconResIds.get("smoba" + item.job).intValue());
				}
				else
				{
					jobImg.setBackgroundResource(R.drawable.smoba0);
				}

				// Area and server names are joined with no separator.
				areaServerName.setText(item.areaName + item.serverName);

				if (roleModel != null && roleModel.f_roleId == item.roleId)
				{
					isSelect.setVisibility(View.VISIBLE);
				}
				else
				{
					isSelect.setVisibility(View.GONE);
				}

				// The click goes to the inner row view, and the item is stored in its tag so
				// onClick can find the role's position.
				roleitem.setOnClickListener(RoleManageView.this);
				roleitem.setTag(R.id.role_manage_item, item);
			}

			return convertView;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Selecting a tab and then calling onTabReselected makes the fragment act on the tab
			// even when it was already current.
			fragment.setTabIndex(position);
			fragment.onTabReselected();
		}
	};
}
