/*
 * Shows a floating battle report that lists two camps of heroes side by side, with win rates and
 * match counts. Data handed to onData is posted to a Handler on the main looper, so handleData
 * parses it and refreshes the list on the UI thread. handleData fills camp1List and camp2List
 * through parseCamp. parseCamp also records which camp and row hold one of the account's roleIds,
 * plus the highest and lowest win-rate rows per camp. BattleListAdapter reads these shared fields
 * in getView to choose columns and colors, and in landscape the window is re-centered after each
 * update.
 */
package com.tencent.gamehelper.ui.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.account.GameIconRegistry;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 战报悬浮
 */
public class BattleFloatWindow extends BattleWindowBase {
	/* 游戏队列列表 */
	private ListView battleListView = null;
	/* 关闭按钮 */
	private Button closeButton = null;
	/* Adapter */
	private BattleListAdapter adapter = null;
	private int mapAccountNum = 0;
	/**
	 * Text shown in place of the win rate and match count for any hero whose isHide is 1.
	 */
	private String hideTip = null;
	
	/*
	 * 选择战报的阵营，为该账号所在阵营
	 */
	private int selectedCamp = 0;

	/* 该账号在所在战报hero索引 */
	private int myHeroIndex = -1;
	
	/* 第一阵营最高胜率hero的索引 */
	private int camp1MaxWinIndex = 0;
	/* 第一阵营最低胜率hero的索引 */
	private int camp1MinWinIndex = 0;
	/* 第二阵营最高胜率hero的索引 */
	private int camp2MaxWinIndex = 0;
	/* 第二阵营最低胜率hero的索引 */
	private int camp2MinWinIndex = 0;
	
	/* 第一阵营 */
	private List<HashMap<String, Object>> camp1List = new ArrayList<HashMap<String, Object>>();
	/* 第二阵营 */
	private List<HashMap<String, Object>> camp2List = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Bound to the main looper so handleData, and with it every adapter and view update, runs on
	 * the UI thread whichever thread calls onData.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message message) {
			// what 0 is the only code sent, by onData; any other value is ignored.
			switch (message.what) {
			case 0:
				handleData((JSONObject) message.obj);
				break;
			}
		}

	};
	
	/**
	 * initViews reads rootView, context and manager from the base class, so it must run after
	 * super returns.
	 */
	public BattleFloatWindow(Context context) {
		super(context);
		
		initViews();
	}

	@Override
	public View createView() {
		return LayoutInflater.from(context).inflate(R.layout.float_view_smoba, (ViewGroup) null);
	}

	@Override
	public void onData(JSONObject jsonData) {
		// obtainMessage takes a pooled Message with what 0 and the JSON as obj, matching the
		// switch in handleData's Handler.
		Message message = handler.obtainMessage(0, jsonData);
		handler.sendMessage(message);
	}
	
	/**
	 * 处理数据返回
	 * @param jsonData 返回数据
	 */
	private void handleData(JSONObject jsonData) {
		try {
			mapAccountNum = jsonData.optInt("mapAcntNum");
			// Both are reset before parsing so a match from an earlier report does not survive;
			// parseCamp sets them again only if one of roleIds is found.
			myHeroIndex = -1;
			selectedCamp = 0;
			// 第一阵营
			JSONArray camp1= jsonData.getJSONArray("camp1");
			// getJSONArray throws JSONException when "camp1" is missing, which ends handleData
			// early; the catch below still refreshes the list.
			if(null != camp1) {
				// camp1 is parsed before camp2, so if roles from roleIds appear in both camps, the
				// camp2 match is the one kept in myHeroIndex and selectedCamp.
				parseCamp(camp1, 
						  camp1List, 
						  1);
			}
			// 第二阵营
			JSONArray camp2= jsonData.getJSONArray("camp2");
			if(null != camp2) {
				parseCamp(camp2, 
						  camp2List,
						  2);
			}
			
			// 隐私提示
			hideTip = jsonData.optString("hideTip");
			
			// 通知刷新
			adapter.notifyDataSetChanged();

			// Re-centering runs only in landscape; in portrait the window keeps its current
			// position and size.
			Configuration configuration = context.getResources().getConfiguration();
			if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				adjustWindowPosition();
			}
			
			// selectedCamp of 2, or 0 when nothing matched, selects camp2List; the report uses the
			// roleJob of the row recorded in myHeroIndex.
			List<HashMap<String, Object>> list = selectedCamp == 1? camp1List: camp2List;
			StatReporter.report("22100", (String) list.get(myHeroIndex).get("roleJob"));
		} catch(Exception e) {
			e.printStackTrace();
			// Refreshes the list even after a parse error, so whatever rows were parsed before the
			// failure are drawn.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 解析阵营数据
	 * @param camp 阵营数据
	 * @param campList 阵营列表
	 * @param flag 阵营标识符
	 * @throws JSONException
	 */
	private void parseCamp(JSONArray camp, 
						   List<HashMap<String, Object>> campList,
						   int flag) throws JSONException {
		// Clearing first makes each report replace the previous rows instead of appending to them.
		campList.clear();
		
		// value1 starts below any rate and value2 at 100, so the first parsed rate always sets
		// both max and min; with strict comparisons, ties keep the earlier row.
		float value1 = -1;
		float value2 = 100;
		for(int i = 0; i < camp.length(); i++) {
			HashMap<String, Object> hero = new HashMap<String, Object>();
			JSONObject item = camp.getJSONObject(i);

			long roleId = 0;
			roleId = JsonUtils.optLong(item, "roleId");
			hero.put("roleId", roleId);
			hero.put("roleName", item.optString("roleName"));
			hero.put("roleJob", item.optString("roleJob"));
			hero.put("roleJobId", item.optInt("roleJobId"));
			hero.put("heroIcon", item.optString("heroIcon"));
			hero.put("count", item.optString("count"));
			hero.put("winRate", item.optString("winRate"));
			hero.put("skillId", item.optString("skillId"));
			hero.put("sex", item.optInt("sex"));
			hero.put("authType", item.optInt("authType"));
			hero.put("isHide", item.optInt("isHide"));
			campList.add(hero);
			
			// 查询该账号在所在列表索引
			if(null != roleIds && roleIds.length > 0) {
				for(int j = 0; j < roleIds.length; j++) {
					if(roleId == roleIds[j]) {
						myHeroIndex = i;
						selectedCamp = flag;
						break;
					}
				}
			}

			// 查询最高胜率，最低胜率
			String winRate = item.optString("winRate");
			// Only rates containing "%" take part in the max/min search; for example "55.5%"
			// yields 55.5, while a rate without "%" is stored but skipped here.
			if(winRate.contains("%")) {
				String weWinRate = winRate.substring(0,
						winRate.indexOf("%"));
				// A non-numeric prefix throws NumberFormatException, which propagates out of
				// parseCamp to handleData's catch.
				float wr = new Float(weWinRate);
				// Example: rates 52%, 61%, 47% give max index 1 and min index 2 for this camp.
				if(wr > value1) {
					if(flag == 1) {
						camp1MaxWinIndex = i;
					} else {
						camp2MaxWinIndex = i;
					}
					value1 = wr;
				}

				if(wr < value2) {
					if(flag == 1) {
						camp1MinWinIndex = i;
					} else {
						camp2MinWinIndex = i;
					}
					value2 = wr;
				}
			}
		}
	}
	
	private void initViews() {
		closeButton = (Button) rootView.findViewById(R.id.bt_close);
		// Closing is delegated to the base class's manager.
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				manager.close();
			}
		});
		
		battleListView = (ListView) rootView.findViewById(R.id.lv_battle);
		// The adapter has no data of its own; it reads the outer camp lists and index fields each
		// time a row is drawn.
		adapter = new BattleListAdapter(context);
		battleListView.setAdapter(adapter);
	}
	
	private class BattleListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		
		public BattleListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One row per index of the longer camp; rows past the end of the shorter camp leave
			// that side blank.
			return camp1List.size() > camp2List.size()? camp1List.size(): camp2List.size(); 
		}

		@Override
		public Object getItem(int position) {
			// Rows are built from the outer lists by position, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private final class ViewHolder {
			/* 敌方胜率 */
			public TextView rivalWinRate;
			/* 敌方王者场次 */
			public TextView rivalHeroCount;
			/* 隐藏提示 */
			public TextView rivalTip;
			/* 敌方性别 */
			public ImageView rivalSex;
			/* 敌方英雄昵称 */
			public TextView rivalName;
			/* 敌方技能 */
			public ImageView rivalSkill;
			/* 敌方等级图标 */
			public ImageView rivalLevel;
			/* 敌方英雄头像 */
			public ImageView rivalIcon;
			/* 战斗分割 */
			public ImageView vs;
			/* 我方英雄头像 */
			public ImageView weIcon;
			/* 我方英雄昵称 */
			public TextView weName;
			/* 我方性别 */
			public ImageView weSex;
			/* 我方等级图标 */
			public ImageView weLevel;
			/* 我方技能 */
			public ImageView weSkill;
			/* 隐藏提示 */
			public TextView weTip;
			/* 我方王者场次 */
			public TextView weHeroCount;
			/* 我方胜率 */
			public TextView weWinRate;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the layout and cache their views in a ViewHolder tag; recycled rows
			// reuse them, so every field below must be reset for each position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.float_view_smoba_item, null);
				
				holder.rivalWinRate = (TextView) convertView.findViewById(R.id.tv_rival_victor_ratio);
				holder.rivalHeroCount = (TextView) convertView.findViewById(R.id.tv_rival_hero_count);
				holder.rivalTip = (TextView) convertView.findViewById(R.id.tv_rival_tip);
				holder.rivalSex = (ImageView) convertView.findViewById(R.id.iv_rival_sex);
				holder.rivalName = (TextView) convertView.findViewById(R.id.tv_rival_name);
				holder.rivalSkill = (ImageView) convertView.findViewById(R.id.iv_rival_skill);
				holder.rivalLevel = (ImageView) convertView.findViewById(R.id.iv_rival_level);
				holder.rivalIcon = (ImageView) convertView.findViewById(R.id.iv_rival_icon);
				holder.vs = (ImageView) convertView.findViewById(R.id.iv_vs);
				holder.weIcon = (ImageView) convertView.findViewById(R.id.iv_we_icon);
				holder.weName = (TextView) convertView.findViewById(R.id.tv_we_name);
				holder.weSex = (ImageView) convertView.findViewById(R.id.iv_we_sex);
				holder.weLevel = (ImageView) convertView.findViewById(R.id.iv_we_level);
				holder.weSkill = (ImageView) convertView.findViewById(R.id.iv_we_skill);
				holder.weTip = (TextView) convertView.findViewById(R.id.tv_we_tip);
				holder.weHeroCount = (TextView) convertView.findViewById(R.id.tv_we_hero_count);
				holder.weWinRate = (TextView) convertView.findViewById(R.id.tv_we_victor_ratio);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The column called rival holds the camp that contains the account (camp2 when nothing
			// matched), which is why myHeroIndex is compared only on this side.
			List<HashMap<String, Object>> rivalArray = selectedCamp == 1? camp1List: camp2List;
			// Passed to highlightWinRate so it compares against the same camp's max index as
			// rivalArray.
			int rivalCamp = selectedCamp == 1? 1: 2;
			
			if (position < rivalArray.size()) {
				// Restores all rival views to VISIBLE first, undoing GONE or INVISIBLE left by
				// whatever row this view showed before.
				setRivalVisibility(holder, View.VISIBLE);
				
				// The GONE branch needs no else-reset of rivalTip, because setRivalVisibility has
				// just made it visible again.
				int isHide = (Integer) rivalArray.get(position).get("isHide");
				if(isHide == 1) {
					holder.rivalWinRate.setVisibility(View.GONE);
					holder.rivalHeroCount.setVisibility(View.GONE);
					
					holder.rivalTip.setText(hideTip);
				} else {
					holder.rivalTip.setVisibility(View.GONE);
					holder.rivalWinRate.setText((String)rivalArray.get(position).get("winRate"));
					highlightWinRate(holder.rivalWinRate, rivalCamp, position);
					
					holder.rivalHeroCount.setText((String)rivalArray.get(position).get("count"));
					holder.rivalHeroCount.setTextColor(context.getResources().getColor(R.color.c4));
				}
				int authType = (Integer) rivalArray.get(position).get("authType");
				if(authType == 1) {
					holder.rivalSex.setImageResource(R.drawable.contact_female);
				} else {
					holder.rivalSex.setImageDrawable(null);
				}
				
				holder.rivalName.setText((String) rivalArray.get(position).get("roleName"));
				// 我的角色名称高亮
				if(position == myHeroIndex) {
					int chooseRoleColor = context.getResources().getColor(R.color.c2);
					holder.rivalName.setTextColor(chooseRoleColor);
					holder.rivalWinRate.setTextColor(chooseRoleColor);
					holder.rivalHeroCount.setTextColor(chooseRoleColor);
				} else {
					if(authType == 1) {
						holder.rivalName.setTextColor(context.getResources().getColor(R.color.c12));
					} else {
						holder.rivalName.setTextColor(Color.WHITE);
					}
				}
				
				// The level icon key joins "wangzhe" with roleJobId, e.g. roleJobId 3 gives
				// "wangzhe3"; a key missing from the registry hides the icon.
				Integer icon = GameIconRegistry.iconResIds.get("wangzhe" + rivalArray.get(position).get("roleJobId"));
				if (icon != null) {
					holder.rivalLevel.setImageResource(icon);
					holder.rivalLevel.setVisibility(View.VISIBLE);
				} else {
					holder.rivalLevel.setImageDrawable(null);
					holder.rivalLevel.setVisibility(View.GONE);
				}
				
				ImageLoader.getInstance().displayImage((String) rivalArray.get(position).get("heroIcon"), holder.rivalIcon);
				// The skill image URL is built from skillId plus ".png" under a fixed path.
				ImageLoader.getInstance().displayImage("http://game-assets.example/images/skill/" + rivalArray.get(position).get("skillId") + ".png", holder.rivalSkill);
			} else {
				// INVISIBLE keeps the rival column's space, so the other column stays aligned with
				// the vs marker.
				setRivalVisibility(holder, View.INVISIBLE);
			}

			// The vs image sits on the middle row of the longer camp: 5 rows put it on row 2, 6
			// rows on row 3.
			if (position == (camp1List.size() > camp2List.size()? camp1List.size(): camp2List.size())/2) {
				holder.vs.setImageResource(R.drawable.vs);
			} else {
				holder.vs.setImageDrawable(null);
			}

			// The other camp from rivalArray; weCamp mirrors rivalCamp so highlightWinRate reads
			// that camp's max index.
			List<HashMap<String, Object>> weArray = selectedCamp == 1? camp2List: camp1List;
			int weCamp = selectedCamp == 1? 2: 1;
			
			if (position < weArray.size()) {
				// As on the rival side, all views are made visible before per-hero hiding is
				// applied.
				setWeVisibility(holder, View.VISIBLE);
				
				ImageLoader.getInstance().displayImage((String) weArray.get(position).get("heroIcon"), holder.weIcon);
				ImageLoader.getInstance().displayImage("http://game-assets.example/images/skill/" + weArray.get(position).get("skillId") + ".png", holder.weSkill);
				
				int authType = (Integer) weArray.get(position).get("authType");
				if(authType == 1) {
					holder.weSex.setImageResource(R.drawable.contact_female);
				} else {
					holder.weSex.setImageDrawable(null);
				}
				
				holder.weName.setText((String) weArray.get(position).get("roleName"));
				if(authType == 1) {
					holder.weName.setTextColor(context.getResources().getColor(R.color.c12));
				} else {
					holder.weName.setTextColor(Color.WHITE);
				}
				
				Integer icon = GameIconRegistry.iconResIds.get("wangzhe" + weArray.get(position).get("roleJobId"));
				if (icon != null) {
					holder.weLevel.setImageResource(icon);
					holder.weLevel.setVisibility(View.VISIBLE);
				} else {
					holder.weLevel.setImageDrawable(null);
					holder.weLevel.setVisibility(View.GONE);
				}
				
				int isHide = (Integer) weArray.get(position).get("isHide");
				if(isHide == 1) {
					holder.weTip.setText(hideTip);
					holder.weHeroCount.setVisibility(View.GONE);
					holder.weWinRate.setVisibility(View.GONE);
				} else {
					// Unlike the rival side, the we column never gets the c2 color for the
					// account's own hero.
					holder.weTip.setVisibility(View.GONE);
					holder.weHeroCount.setText((String)weArray.get(position).get("count"));
					holder.weHeroCount.setTextColor(context.getResources().getColor(R.color.c4));
					
					holder.weWinRate.setText((String)weArray.get(position).get("winRate"));
					highlightWinRate(holder.weWinRate, weCamp, position);
				}
			} else {
				setWeVisibility(holder, View.INVISIBLE);
			}
			
			return convertView;
		}
		
		/**
		 * Sets all eight rival views at once; called for every row so recycled rows never keep
		 * stale visibility.
		 */
		private void setRivalVisibility(ViewHolder holder, int visibility) {
			holder.rivalWinRate.setVisibility(visibility);
			holder.rivalHeroCount.setVisibility(visibility);
			holder.rivalTip.setVisibility(visibility);
			holder.rivalSex.setVisibility(visibility);
			holder.rivalName.setVisibility(visibility);
			holder.rivalSkill.setVisibility(visibility);
			holder.rivalLevel.setVisibility(visibility);
			holder.rivalIcon.setVisibility(visibility);
		}
		
		private void setWeVisibility(ViewHolder holder, int visibility) {
			holder.weWinRate.setVisibility(visibility);
			holder.weHeroCount.setVisibility(visibility);
			holder.weTip.setVisibility(visibility);
			holder.weSex.setVisibility(visibility);
			holder.weName.setVisibility(visibility);
			holder.weSkill.setVisibility(visibility);
			holder.weLevel.setVisibility(visibility);
			holder.weIcon.setVisibility(visibility);
		}
	}
	
	/**
	 * 调整悬浮窗口位置
	 */
	private void adjustWindowPosition() {
		// Stays 0 when the platform has no status_bar_height dimension, leaving the window exactly
		// centered.
		int statusWidth = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(resourceId > 0) {
			statusWidth = context.getResources().getDimensionPixelSize(resourceId);
		}
		
		int width = (int) context.getResources().getDimension(R.dimen.float_window_width);
		int height = (int) context.getResources().getDimension(R.dimen.float_window_height);
		// Example: a 1920x1080 screen, an 800x600 window and a 60px status bar give x = 560 and y
		// = 240 - 60 = 180.
		int x = (ImageOptions.getScreenWidth(context) - width) / 2;
		int y = (ImageOptions.getScreenHeight(context) - height) / 2 - statusWidth;
		
		// The window size is always reset from the dimension resources together with its position.
		manager.updateWindow(width, height, x, y);
	}
	
	/**
	 * 最高胜率高亮显示
	 * @param view 显示胜率控件
	 * @param camp 阵营
	 * @param index 胜率索引
	 */
	private void highlightWinRate(TextView view,
								  int camp,
								  int index) {
		
		// Only the max-rate index is used here; the stored min-rate indexes do not affect colors.
		int hightIndex = 0;
		
		if(camp == 1) {
			hightIndex = camp1MaxWinIndex;
		} else {
			hightIndex= camp2MaxWinIndex;
		}
		
		// Example: camp 2 with camp2MaxWinIndex 1 colors row 1 with c1 and every other row of that
		// camp with c3.
		if(index == hightIndex) {
			view.setTextColor(context.getResources().getColor(R.color.c1));
		} else {
			view.setTextColor(context.getResources().getColor(R.color.c3));
		}
	}

}
