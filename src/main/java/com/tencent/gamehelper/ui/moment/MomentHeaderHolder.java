package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.model.MomentPersonalData;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.RemindMsg;
import com.tencent.gamehelper.netscene.MomentPersonalInfoScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.storage.MomentPersonalStorage;
import com.tencent.gamehelper.storage.RemindMsgStorage;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper2;
import com.tencent.gamehelper.ui.moment.message.MessageMomentActivity;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomentHeaderHolder implements View.OnClickListener, EventListener {

	private int unreadCount;
	private Activity activity = null;
	private FeedPageState params = null;
	private View headerView = null;

	private ImageView backgroundView = null;
	private CircleImageView avatarView = null;
	private TextView nameView = null;
	private TextView levelView = null;

	private EventCenter2 eventRegistry = null;

	private MyImageLoader imageLoader = null;
	public static String filesDirPath = null;

	// ------新消息提醒----start---------

	private View newMsgLayout;
	private TextView newMsgCountView;
	private CircleImageView newMsgAvatarView;

	// ------新消息提醒----end---------

	public MomentHeaderHolder(Activity activity, FeedPageState params) {
		this.activity = activity;
		this.params = params;

		headerView = LayoutInflater.from(this.activity).inflate(R.layout.item_moment_header, null);
		backgroundView = (ImageView) headerView.findViewById(R.id.header_background);

		avatarView = (CircleImageView) headerView.findViewById(R.id.avatar);
		avatarView.setOnClickListener(this);
		nameView = (TextView) headerView.findViewById(R.id.name);
		nameView.setOnClickListener(this);
		levelView = (TextView) headerView.findViewById(R.id.level);

		filesDirPath = this.activity.getFilesDir().getAbsolutePath();

		imageLoader = MyImageLoader.getLoader(activity, MyImageLoader.Type.FREQUENT);

		// ------新消息提醒----start---------

		newMsgAvatarView = (CircleImageView) headerView.findViewById(R.id.iv_newmsg_avatar);
		newMsgCountView = (TextView) headerView.findViewById(R.id.tv_newmsg_count);
		newMsgLayout = headerView.findViewById(R.id.ll_newmsg);

		// ------新消息提醒----end---------

		initEvents();
	}

	public View getHeaderView() {
		return headerView;
	}

	public ImageView getBackgroundView() {
		return backgroundView;
	}

	// 注册事件监听
	private void initEvents() {
		eventRegistry = new EventCenter2();
		//--BEGIN--事件监听
		eventRegistry.register(EventId.ON_STG_MOMENT_PERSONAL_ADD, this);
		eventRegistry.register(EventId.ON_STG_MOMENT_PERSONAL_MOD, this);
		eventRegistry.register(EventId.ON_REMIND_MSG_RECEIVE, this);
		eventRegistry.register(EventId.ON_REMIND_MSG_VISITED, this);
		eventRegistry.register(EventId.ON_MOMENT_UNREAD_NUM, this);
		eventRegistry.register(EventId.ON_STG_MOMENT_NEW_MSG_REFRESH,this);
		//--END--

		List<MomentPersonalData> list = getPersonalList();
		if (list != null && list.size() > 0) {
			MomentPersonalData personalTemp = list.get(0);
			updateHeader(personalTemp);
		}

		// 向服务器请求个人动态信息
		requestMomentInfo();
	}

	// 从数据库读取个人数据
	private List<MomentPersonalData> getPersonalList() {
		//--BEGIN--查询条件
		long userId = params.pageType == 5 ? params.userId : params.ownerUserId;
		List<MomentPersonalData> list = MomentPersonalStorage.getInstance().getSelectItemList("f_userId = ?",
				new String[] { "" + userId });
		//--END--
		return list;
	}

	// 请求场景数据
	public void requestMomentInfo() {
		long userId = params.pageType == 5 ? params.userId : params.ownerUserId;
		//--BEGIN--网络请求
		MomentPersonalInfoScene scene = new MomentPersonalInfoScene(params.userId, userId, params.gameId,
				params.sceneType);
		scene.setCallback(new OnNetEndListener() {
			@Override
			public void onNetEnd(int errorCode, int errorType, String errorMsg, JSONObject responseJson, Object data) {
				if (params.pageType == 5 && errorCode == 0 && errorType == 0 && responseJson != null) {
					JSONObject json = responseJson.optJSONObject("data");
					if (json != null) {
						unreadCount = json.optInt("unreadNum");
						String text = JsonUtils.formatCount(unreadCount);
						updateNewMsgBanner(json.optString("lastRoleIcon"), text);
					}
				}
			}
		});
		//--END--
		NetSceneQueue.getInstance().add(scene);
	}

	// 更新头部信息
	public void updateHeader(MomentPersonalData personal) {
		//--BEGIN-->更新 昵称
		String name = RemarkManager.getInstance().getRemarkByUserId(JsonUtils.toLong(personal.f_userId), personal.f_name);
		nameView.setText(name);
		//--END--

		// ---BEGIN--更新 顶部描述(个性签名)
		levelView.setText(personal.f_describe);
		//--END--
		
		// ---BEGIN--更新 头像
		imageLoader.displayImage(personal.f_avatar, avatarView, MyImageLoader.defaultOptions);
		//--END--

		// BEGIN--更新 背景
		if (params.userId == params.ownerUserId || params.pageType == 5)
		{
			// 优先使用本地保存的背景图
			File file = new File(filesDirPath + "/momentBg.jpg");
			if (file.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				backgroundView.setImageBitmap(bm);
			} else {
				imageLoader.displayImage(personal.f_background, backgroundView, MyImageLoader.defaultOptions);
			}
		} else {
			imageLoader.displayImage(personal.f_background, backgroundView, MyImageLoader.defaultOptions);
		}
		//--END--
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
		case R.id.name:
			if (params.pageType == 5) {
				MomentNavigator.openMomentPage(activity, params, params.userId);
			} else {
				MomentNavigator.openHomePage(activity, params, params.ownerUserId);
			}
			break;
		}
	}

	@Override
	public void eventProc(EventId id, Object obj) {
		switch (id) {
		case ON_STG_MOMENT_PERSONAL_ADD:
		case ON_STG_MOMENT_PERSONAL_MOD:
			// 说明个人资料有更新
			List<MomentPersonalData> list = getPersonalList();
			if (list != null && list.size() > 0) {
				MomentPersonalData personalTemp = list.get(0);
				if (Long.valueOf(personalTemp.f_userId).longValue() == params.userId) {
					// BEGIN-->保存 背景到本地
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(false).cacheInMemory(false).build();
					Bitmap bitMap = imageLoader.loadImageSync(personalTemp.f_background, options);
					if (bitMap != null) {
						File f = new File(filesDirPath + "/momentBg.jpg");
						if (f.exists()) {
							f.delete();
						}
						FileOutputStream out = null;
						try {
							f.createNewFile();
							out = new FileOutputStream(f);
							bitMap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (bitMap != null)
								bitMap.recycle();
							if (out != null) {
								try {
									out.close();
								} catch (IOException e) {
								}
							}
						}
					}
					//--END--
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateHeader(personalTemp);
					}
				});
			}
			break;
		case ON_REMIND_MSG_RECEIVE:
			try {
				if (params.pageType == 5 && obj != null && obj instanceof JSONObject) {
					JSONObject json = (JSONObject) obj;
					String messageType = json.optString("messageType");
					if ("momentRemind".equals(messageType)) {
						int gameId = json.optInt("gameId");
						if (params.sceneType != 0 || gameId == params.gameId) {
							JSONArray links = json.optJSONArray("links");
							// 只取第一条链接
							if (links != null && links.length() >= 1) {
								JSONArray feed = links.optJSONArray(0);
								if (feed != null && feed.length() >= 4) {
									JSONObject jsonContent = new JSONObject(feed.optString(3)).optJSONObject("param");
									if (jsonContent != null) {
										unreadCount = jsonContent.optInt("incrNum") + unreadCount;

										String text = JsonUtils.formatCount(unreadCount);
										updateNewMsgBanner(jsonContent.optString("fromIcon"), text);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ON_REMIND_MSG_VISITED:
			if (obj == null || !(obj instanceof MsgInfo)) {
				break;
			}
			MsgInfo msgInfo = (MsgInfo) obj;

			RemindMsg msg = RemindMsgStorage.getInstance().getRemindMsgBySvrId(msgInfo.f_svrId);
			if (msg == null || !"momentRemind".equals(msg.f_messageType)) {
				break;
			}
			JSONObject jsonMsg = ChatMsgHelper2.getMsgLinkPayload(msgInfo);
			if (jsonMsg == null) {
				break;
			}
			int gameId = jsonMsg.optInt("gameId");
			if (params.sceneType != 0 || gameId == params.gameId) {
				if (jsonMsg.optJSONObject("param") != null) {
					boolean isLocalCombineMsg = jsonMsg.optBoolean("isLocalCombineMsg");
					if (isLocalCombineMsg) {
						unreadCount = 0;
						updateNewMsgBanner("", "");
					}
				}
			}
			break;
		case ON_MOMENT_UNREAD_NUM:
			if (obj != null && obj instanceof JSONObject) {
				JSONObject json = (JSONObject) obj;
				unreadCount = json.optInt("unreadNum");
				String text = JsonUtils.formatCount(unreadCount);
				updateNewMsgBanner(json.optString("lastRoleIcon"), text);
			}
			break;
		case ON_STG_MOMENT_NEW_MSG_REFRESH:
			unreadCount = 0;
			updateNewMsgBanner("", "");
		default:
			break;
		}
	}

	public void unregisterEvents() {
		eventRegistry.unregisterAll();
	}

	private void updateNewMsgBanner(final String avatar, final String count) {
		AppInitializer.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (unreadCount > 0) {
					newMsgLayout.setVisibility(View.VISIBLE);
					newMsgCountView.setText(activity.getString(R.string.moment_unread_count, count));
					ImageLoader.getInstance().displayImage(avatar, newMsgAvatarView);
					newMsgLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							unreadCount = 0;
							Intent intent = new Intent(activity, MessageMomentActivity.class);
							activity.startActivity(intent);
							EventCenter.getInstance().post(EventId.ON_STG_MOMENT_NEW_MSG_READ, true);
							newMsgLayout.setVisibility(View.GONE);
						}
					});
				} else {
					newMsgLayout.setVisibility(View.GONE);
				}
			}
		});
	}
}
