/*
 * Holds one entry of an information list, made of its position, view type and bean. It maps a
 * channel type and layout name to one of five view types, and maps that type to a matching item
 * view. getItemType chooses the type and createItemView builds a new view for it, so the type
 * stored in an item should come from getItemType.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Context;

import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.view.InfoEmptyView;
import com.tencent.gamehelper.ui.information.view.InfoItemView;
import com.tencent.gamehelper.ui.information.view.InfoMultiPicItemView;
import com.tencent.gamehelper.ui.information.view.InfoNormalItemView;
import com.tencent.gamehelper.ui.information.view.InfoPkItemView;
import com.tencent.gamehelper.ui.information.view.InfoVideoItemView;
import com.tencent.gamehelper.ui.information.view.InfoVoteItemView;

public class InformationItem {
	public static final int ITEM_TYPE_NORMAL = 0;
	public static final int ITEM_TYPE_VIDEO = 1;
	public static final int ITEM_TYPE_PK = 2;
	public static final int ITEM_TYPE_VOTE = 3;
	public static final int ITEM_TYPE_MULTIPIC = 4;

	public int position;
	public int type;
	public InformationBean bean;
	
	public static int getItemType(String channelType, String layout){
		// Video channels win over any layout: a video channel with layout "pk" still yields
		// ITEM_TYPE_VIDEO, and an unknown or null layout yields ITEM_TYPE_NORMAL.
		int ret = ITEM_TYPE_NORMAL;
		if (Channel.isVideo(channelType)){
			ret = ITEM_TYPE_VIDEO;
		}
		else if ("pk".equals(layout)){
			ret = ITEM_TYPE_PK;
		}
		else if ("vote".equals(layout)){
			ret = ITEM_TYPE_VOTE;
		}
		else if ("multiPic".equals(layout)){
			ret = ITEM_TYPE_MULTIPIC;
		}
		return ret;
	}
	
	public static InfoItemView createItemView(Context context, InformationItem item){
		InfoItemView itemView = null;
		// Each call builds a new view; a type outside 0 to 4 gets an InfoEmptyView instead of
		// failing.
		switch (item.type) {
		case ITEM_TYPE_NORMAL:
			itemView = new InfoNormalItemView(context);
			break;
		case ITEM_TYPE_VIDEO:
			itemView = new InfoVideoItemView(context);
			break;
		case ITEM_TYPE_PK:
			itemView = new InfoPkItemView(context);
			break;
		case ITEM_TYPE_VOTE:
			itemView = new InfoVoteItemView(context);
			break;
		case ITEM_TYPE_MULTIPIC:
			itemView = new InfoMultiPicItemView(context);
			break;
		default:
			itemView = new InfoEmptyView(context);
			break;
		}
		return itemView;
	}
}
