/*
 * Builds the screen for composing a moment: text with inline emoji plus up to nine images, or text
 * that goes with a link passed in through the intent. Picked images go into imageList ahead of a
 * trailing "add" placeholder, and imageAdapter renders that list in the grid. contentWatcher,
 * insertEmoji and deleteEmojiBeforeCursor keep the UTF-8 offsets in emojiLinks aligned with the
 * editor text. In image mode, submitting runs compress, then sign, then upload through a COS
 * client, then sends a PublishMomentScene; in link mode the scene is sent directly. isSubmitting,
 * the submit button state and resetSubmitState tie the asynchronous callbacks of that chain back
 * to the UI.
 */
package com.tencent.gamehelper.ui.moment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.cos.COSClient;
import com.tencent.cos.COSClientConfig;
import com.tencent.cos.common.COSEndPoint;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.CheckSignManager;
import com.tencent.gamehelper.manager.CompressPicManager;
import com.tencent.gamehelper.manager.UploadFileManager;
import com.tencent.gamehelper.model.CompressImg;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.UploadFile;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.PublishMomentScene;
import com.tencent.gamehelper.ui.auxiliary.HonorPicActivity;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper2;
import com.tencent.gamehelper.ui.chat.emoji.EmojiClickListener;
import com.tencent.gamehelper.ui.chat.emoji.EmojiItem;
import com.tencent.gamehelper.ui.chat.emoji.EmojiItem2;
import com.tencent.gamehelper.ui.chat.emoji.EmojiManager;
import com.tencent.gamehelper.ui.chat.emoji.EmojiPagerAdapter;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.moment.model.MomentImage;
import com.tencent.gamehelper.ui.selectimage.ImageScanActivity;
import com.tencent.gamehelper.ui.selectimage.MultiImageSelectorActivity;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.KeyboardUtil;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.util.ButtonHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view is routed through the single onClick below and told apart by id, including
 * grid cells, popup rows and the emoji bar buttons.
 */
public class SubmitMomentActivity extends BaseActivity implements View.OnClickListener {

	private EditText contentEditText;
	private TextView amountText;
	private GridView picGridView;
	private View publicAttrLayout;
	private View sectionPublicAttrLayout;
	private ImageButton publicItemSelect;
	private ImageButton sectionPublicItemSelect;
	private View rootView;
	private View emojiLayout;
	private View realEmojiLayout;
	private View switchBtn;
	private View keyboardDownBtn;
	private ViewPager emojiViewPager;
	private CirclePageIndicator emojiIndicator;
	//选择相册和相机的popupwindow
	private PopupWindow selectPopup;
	private View emptyAddLayout;
	private View emptyAddImg;
	//图片/视频限制
	private View limitImgVideoTip;
	private TextView submitButton;

	/**
	 * userId, gameId and roleId are filled once in initData, falling back to "" or 0 when there is
	 * no account, game or role; they go into the compress output folder, the upload destination
	 * path and the publish request.
	 */
	private String userId;
	private int gameId;
	private long roleId;

	/**
	 * minWordNum and maxWordNum are compared with the editor's character count, not its UTF-8
	 * length; initData may replace both from preferences.
	 */
	private int minWordNum = 0;
	private int maxWordNum = 200;//最大输入字数
	/**
	 * Holds the picked images and at most one placeholder with isAddView set, which stays last.
	 * The list never exceeds nine entries: once nine real images are present the placeholder is
	 * replaced, so size() > 1 means at least one real image.
	 */
	private List<MomentImage> imageList = new ArrayList<MomentImage>();
	/**
	 * Each entry records an emoji's start offset and length in UTF-8 bytes of the editor text;
	 * these offsets must be shifted whenever text is inserted or deleted before them.
	 */
	private List<EmojiItem2> emojiLinks = new ArrayList<EmojiItem2>();
	/**
	 * Rebuilt by each uploadImages call and then replaced by the list that the signing callback
	 * returns.
	 */
	private List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
	/**
	 * Pre-created target file for the camera app; it is kept across instance-state saves so a
	 * capture result can still be found after recreation.
	 */
	private File cameraFile;
	/**
	 * Built only when signing returns a non-empty sign, and rebuilt when the upload reports an
	 * expired sign; otherwise the previous client is reused.
	 */
	private COSClient cosClient;

	/**
	 * True while the emoji panel has taken the keyboard's place, so that layoutListener keeps the
	 * panel visible after the keyboard goes away.
	 */
	private boolean emojiPanelShown = false;
	/**
	 * Switched by the two radio rows in onClick, saved and restored with instance state, and sent
	 * with the publish request.
	 */
	private int permission = 1;//1 公开 2 在小区公开
	/**
	 * Set to 2 or 6 by handleLaunchMode and passed unchanged to PublishMomentScene.
	 */
	private int publishType = 2;

	/**
	 * Stops a second compress-success callback from starting another upload; resetSubmitState
	 * clears it when the chain ends in any way.
	 */
	private boolean isSubmitting = false;//是否正在发布
	/**
	 * Set just before restored text is put back, so that contentWatcher does not shift emoji
	 * offsets that were restored already correct.
	 */
	private boolean restoringText = false;//是否正在恢复输入状态
	/**
	 * Set by insertEmoji before it edits the text, so that contentWatcher skips the new link,
	 * which already holds its final offset.
	 */
	private boolean pendingEmojiInsert = false;//表情是否正在插入

	/**
	 * Stays -1 when the intent has no PUBLISH_MODE extra; onSubmitClicked treats every value other
	 * than 1 as image mode.
	 */
	private int publishMode = -1;//发表动态模式 0图文动态普通发布 1链接发布

	/**
	 * The delete icon on the emoji pages removes the emoji before the cursor; any other item with
	 * non-empty text is inserted at the cursor.
	 */
	protected EmojiClickListener emojiListener = new EmojiClickListener() {
		@Override
		public void onEmojiClick(EmojiItem item) {
			if (item.resId == R.drawable.face_del_ico_dafeult) {
				deleteEmojiBeforeCursor();
			} else {
				String content = item.text;
				if (!TextUtils.isEmpty(content)) {
					insertEmoji(item);
				}
			}
		}
	};

	private View.OnKeyListener deleteKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returning true consumes the DEL key only when a whole emoji was removed; otherwise
			// false lets the EditText delete one character as usual.
			if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
				return deleteEmojiBeforeCursor();
			}
			return false;
		}
	};

    /**
     * Keeps emojiLinks offsets in step with typing and deletions that happen away from the end of
     * the text, using the net UTF-8 byte change of each edit.
     */
    private TextWatcher contentWatcher = new TextWatcher() {

		int emojiCountBefore;
		int emojiDelta;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// The UTF-8 length before the edit; afterTextChanged subtracts it from the new length
			// to get emojiDelta.
			emojiCountBefore = ChatMsgHelper2.getUtf8Length(s);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			int inputLength = contentEditText.getText().length();
			if (inputLength >= maxWordNum) {
				showToast("已达到字数上限");
			}
			// The counter shows characters, which matches the LengthFilter set in initData.
			amountText.setText(getResources().getString(R.string.moment_input_amount,inputLength,maxWordNum));
			int cursorIndex = contentEditText.getSelectionStart();
			// An edit at the end of the text cannot move any emoji that starts before it.
			// pendingEmojiInsert is cleared here too, because an emoji inserted at the end needs
			// no shift.
			if (cursorIndex == contentEditText.getText().length() || emojiLinks.size() == 0 || restoringText) {
				//光标在最后、没有表情或正在恢复输入状态
				pendingEmojiInsert = false;
				restoringText = false;
				return;
			} else {
				emojiDelta = ChatMsgHelper2.getUtf8Length(s) - emojiCountBefore;
				String sub = contentEditText.getText().toString().substring(0, cursorIndex);
				// Maps the cursor back to where the edit took place in the old offsets. Typing one
				// byte at offset 3 leaves the cursor at 4, and 4 - 1 = 3 is the insertion point;
				// deleting the byte at 3 leaves the cursor at 3, and 3 - (-1) = 4 is the old end
				// of the removed range.
				int cursorIndex_utf8 = ChatMsgHelper2.getUtf8Length(sub) - emojiDelta;
				for (int i = 0; i < emojiLinks.size(); i++) {
					EmojiItem2 emoji = emojiLinks.get(i);
					// Example: after typing one byte at offset 3, an emoji at offset 5 moves to 6.
					if (emoji.position > cursorIndex_utf8) {
						emoji.position += emojiDelta;
					} else if (emoji.position == cursorIndex_utf8) {
						if (emojiDelta > 0) {
							//插入情况
							if (pendingEmojiInsert) {
								//当前表情就是要插入的情况
								pendingEmojiInsert = false;
								continue;
							}
							emoji.position += emojiDelta;
						} else {
							//发生在移动光标后的删除操作
							emoji.position += emojiDelta;
						}
					}
				}
				pendingEmojiInsert = false;
			}
		}
	};

	/**
	 * While the keyboard is up, the emoji panel is sized to the keyboard height plus the top menu
	 * bar, so that showing the panel in place of the keyboard keeps the layout in place. Example:
	 * screen height 1920, visible bottom 1100, menu 120 gives 940.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			View v = findViewById(android.R.id.content);
			if (KeyboardUtil.isKeyboardShown(v)) {
				//键盘弹出
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int visibleHeight = r.bottom;
				float topMenuHeight = AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.moment_emoji_top_menu_height);//表情菜单条
				int h = (int) (ImageOptions.getScreenHeight(AppInitializer.getInstance().getContext()) - visibleHeight + topMenuHeight);
				emojiLayout.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams lp = realEmojiLayout.getLayoutParams();
				lp.height = h;
				realEmojiLayout.setLayoutParams(lp);
			} else {
				//键盘已消失
				if (!emojiPanelShown && emojiLayout.getVisibility() == View.VISIBLE) {
					emojiLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Draws the placeholder cell as view type 1 and picked images as type 0; with two view types
	 * declared, a recycled convertView always matches the type of the cell being bound.
	 */
	private BaseAdapter imageAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return imageList.get(position).isAddView ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int currentItemViewType = getItemViewType(position);
			View v = convertView;
			if (convertView == null) {
				if (currentItemViewType == 1) {
					v = LayoutInflater.from(AppInitializer.getInstance().getContext()).inflate(R.layout.submit_moment_add_view, parent, false);
				} else {
					v = LayoutInflater.from(AppInitializer.getInstance().getContext()).inflate(R.layout.submit_moment_normal_pic, parent, false);
				}
			}
			MomentImage img = imageList.get(position);
			// Preview and delete read this index from the view tag, so it is correct only once the
			// cell has been bound after the latest list change.
			img.position = position;
			if (currentItemViewType == 1) {
				View addImg = ViewUtils.findView(v, R.id.add_img);
				addImg.setTag(img);
				addImg.setOnClickListener(SubmitMomentActivity.this);
			} else {
				ImageView imageView = (ImageView) ViewUtils.findView(v, R.id.normal_image);
				ImageLoader.getInstance().displayImage("file://" + img.image, imageView, ImageOptions.displayOptions);
				imageView.setTag(img);
				imageView.setOnClickListener(SubmitMomentActivity.this);
				View delImg = ViewUtils.findView(v, R.id.del_img);
				delImg.setTag(img);
				delImg.setOnClickListener(SubmitMomentActivity.this);
			}
			return v;
		}
	};

	/**
	 * initViews must run first because initData writes to the editor and counter. handleLaunchMode
	 * comes last because showImagesFromIntent inserts ahead of the placeholder that initData adds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_moment_layout);
		initViews();
		initData();
		handleLaunchMode();
	}

	/**
	 * The submit button starts disabled and is enabled later by image picks or by link mode. The
	 * emoji pager is built from EmojiManager's page list and clicks go to emojiListener.
	 */
	private void initViews() {
		setTitle("发表动态");
		rootView = findViewById(R.id.submit_moment_root_view);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		submitButton = (TextView) findViewById(R.id.funcation);
		submitButton.setText("提交");
		submitButton.setEnabled(false);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(this);
		contentEditText = (EditText) findViewById(R.id.moment_et_content);
		contentEditText.addTextChangedListener(contentWatcher);
		contentEditText.setOnKeyListener(deleteKeyListener);
		contentEditText.setOnClickListener(this);
		amountText = (TextView) findViewById(R.id.submit_moment_input_amount);
		picGridView = (GridView) findViewById(R.id.pic_grid_view);
		picGridView.setAdapter(imageAdapter);
		emptyAddLayout = findViewById(R.id.empty_add_layout);
		emptyAddImg = findViewById(R.id.empty_add_img);
		emptyAddImg.setOnClickListener(this);
		limitImgVideoTip = findViewById(R.id.limit_img_video_tip);
		publicAttrLayout = findViewById(R.id.public_attr_layout);
		publicItemSelect = (ImageButton) findViewById(R.id.public_item_select);
		sectionPublicAttrLayout = findViewById(R.id.section_public_attr_layout);
		sectionPublicItemSelect = (ImageButton) findViewById(R.id.section_public_item_select);
		publicAttrLayout.setOnClickListener(this);
		sectionPublicAttrLayout.setOnClickListener(this);
		emojiLayout = findViewById(R.id.emoji_layout);
		realEmojiLayout = findViewById(R.id.real_emoji_layout);
		switchBtn = realEmojiLayout.findViewById(R.id.switch_btn);
		switchBtn.setOnClickListener(this);
		keyboardDownBtn = realEmojiLayout.findViewById(R.id.keyboard_down_btn);
		keyboardDownBtn.setOnClickListener(this);
		emojiViewPager = (ViewPager) realEmojiLayout.findViewById(R.id.moment_emoji_viewpager);
		emojiIndicator = (CirclePageIndicator) realEmojiLayout.findViewById(R.id.moment_emoji_indicator);
		Context context = this.getApplicationContext();
		List<List<EmojiItem>> list = EmojiManager.getInstance(context).getData().getPages();
		emojiViewPager.setAdapter(new EmojiPagerAdapter(list, emojiListener, context));
		emojiIndicator.setViewPager(emojiViewPager);
	}

	/**
	 * The preference values are used only when they are sane. MAX replaces 200 only if it is
	 * positive; MIN is used only if it lies in [0, max). Example: MAX 150 and MIN 10 give 150 and
	 * 10, while MIN 200 leaves the minimum at 0.
	 */
	private void initData() {
		//初始化账号信息
		AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
		userId = platformAccountInfo != null ? platformAccountInfo.userId : "";
		GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
		gameId = gameItem != null ? gameItem.f_gameId : 0;
		Role role = AccountMgr.getInstance().getCurrentRole();
		roleId = role != null ? role.f_roleId : 0;
		int minNum = AppPrefs.getInstance().getInt("MIN_MOMENT_WORD_NUM");
		int maxNum = AppPrefs.getInstance().getInt("MAX_MOMENT_WORD_NUM");
		if (maxNum > 0) {
			maxWordNum = maxNum;
		}
		if (minNum >= 0 && minNum < maxWordNum) {
			minWordNum = minNum;
		}
		contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxWordNum)});
		amountText.setText(getResources().getString(R.string.moment_input_amount, 0, maxWordNum));
		//初始化图片
		MomentImage img = new MomentImage("0", "");
		img.isAddView = true;
		imageList.add(img);
		updateImageGrid();
	}

	/**
	 * The current keyboard state picks the direction: a visible keyboard is swapped for the emoji
	 * panel, and otherwise the keyboard comes back and the panel flag is cleared.
	 */
	private void toggleEmojiPanel() {
		View v = findViewById(android.R.id.content);
		if (KeyboardUtil.isKeyboardShown(v)) {
			//当前键盘是显示的,需要显示表情菜单
			emojiPanelShown = true;
			switchBtn.setBackgroundResource(R.drawable.switch_to_keyboard);
			//收起键盘
			KeyboardUtil.hideKeyboard(contentEditText);
		} else {
			//当前键盘是隐藏的,需要隐藏表情菜单
			emojiPanelShown = false;
			switchBtn.setBackgroundResource(R.drawable.emoji_normal);
			KeyboardUtil.showKeyboard(contentEditText);
		}
	}

	//预览图片
	private void previewImage(int position) {
		// Because the placeholder is always last, an image's index in imageList equals its index
		// in the path list sent to the preview.
		Intent intent = new Intent(this, ImageScanActivity.class);
		ArrayList<MomentImage> data = new ArrayList<MomentImage>();
		ArrayList<String> path = new ArrayList<String>();
		for (int i = 0; i < imageList.size(); i++) {
			MomentImage img = imageList.get(i);
			if (!img.isAddView) {
				data.add(img);
				path.add(img.image);
			}
		}
		intent.putExtra("IMG_PREVIEW_DATA", path);
		intent.putExtra("IMG_PREVIEW_INDEX", position);
		intent.putExtra("IMG_RESULT_LIST", data);
		intent.putExtra("EXTRA_SELECT_COUNT", data.size());
		intent.putExtra("ONLY_PREVIEW", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * Builds a full-screen popup. The camera, album, cancel and empty-area views all route through
	 * onClick. The background drawable is what lets the popup react to outside touches.
	 */
	private void showImagePopup() {
		View v = LayoutInflater.from(this).inflate(R.layout.image_select_layout, null);
		View capture = v.findViewById(R.id.image_from_capture);
		View album = v.findViewById(R.id.image_from_album);
		View gameAlbum = v.findViewById(R.id.image_from_game_album);
		// The game album entry is shown only for this one game id.
		if (gameId == 20001) {//显示游戏相册入口
			gameAlbum.setVisibility(View.VISIBLE);
			gameAlbum.setOnClickListener(this);
		} else {
			gameAlbum.setVisibility(View.GONE);
		}
		View cancel = v.findViewById(R.id.image_cancel);
		View empty = v.findViewById(R.id.empty_view);
		capture.setOnClickListener(this);
		album.setOnClickListener(this);
		cancel.setOnClickListener(this);
		empty.setOnClickListener(this);
		int width = ImageOptions.getScreenWidth(this);
		int height = ImageOptions.getScreenHeight(this);
		selectPopup = new PopupWindow(v, width, height);
		selectPopup.setBackgroundDrawable(new BitmapDrawable());
		selectPopup.setOutsideTouchable(true);
	}

	//删除光标位置前的表情。
	private boolean deleteEmojiBeforeCursor() {
		boolean deleted = false;
		int cursor = contentEditText.getSelectionStart();
		if (cursor != 0 && emojiLinks.size() != 0) {
			//输入框内容不为空,执行删除操作
			Editable editable = contentEditText.getText();
			String subStr = editable.toString().substring(0, cursor);
			int cursor_utf8 = ChatMsgHelper2.getUtf8Length(subStr);
			for (int index = 0; index < emojiLinks.size(); index++) {
				EmojiItem2 tmpItem = emojiLinks.get(index);
				if ((tmpItem.position + tmpItem.length) == cursor_utf8) {
					//光标前是1个表情
					emojiLinks.remove(index);
					int start = 0;
					// Converts the UTF-8 start back to a character index. In the example above,
					// the prefix for byte 3 is "你", so characters 1 to 3 are deleted.
					String res = EmojiParser.getPrefixByUtf8Offset(editable.toString(), tmpItem.position);
					if (res != null) {
						start = res.length();
					}
					editable.delete(start, start + tmpItem.length);
					deleted = true;
					break;
				}
			}
		}
		return deleted;
	}

	private void insertEmoji(EmojiItem item) {
		String inputString = contentEditText.getText().toString();
		// An emoji adds two characters. With a maximum of 200, text of length 198 can still take
		// one, but length 199 would overflow the LengthFilter.
		if (inputString.length() <= maxWordNum - 2) {
			//如果输入的长度小于(最大输入字数-2),表情可以全部插入到输入框中
			pendingEmojiInsert = true;
			int cursor = contentEditText.getSelectionStart();
			String subStr = inputString.substring(0, cursor);
			int start = ChatMsgHelper2.getUtf8Length(subStr);
			// Type 1, start at the cursor's UTF-8 offset, length 2, with the emoji code as
			// content.
			EmojiItem2 tmpItem = new EmojiItem2(1, start, 2, item.code);
			int index = -1;
			for(int i = 0;i < emojiLinks.size();i++){
				EmojiItem2 item2 = emojiLinks.get(i);
				if(item2.position == start){
					index = i;
					break;
				}
			}
			if(index != -1) {
				emojiLinks.add(index, tmpItem);
			}else{
				emojiLinks.add(tmpItem);
			}
			SpannableString spannableString = EmojiParser.getEmojiSpan(item.resId, "em");
			contentEditText.getText().insert(cursor, spannableString);
		} else {
			showToast("已达到字数上限");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == 3 && resultCode == RESULT_OK) {
				//游戏相册
				String[] path = data.getStringArrayExtra("sharePicPath");
				if (path == null || path.length <= 0) {
					return;
				}
				for (int i = 0; i < path.length; i++) {
					// Images fill in ahead of the placeholder. Example: with seven images plus the
					// placeholder (size 8), the first path makes the size 9, the second replaces
					// the placeholder at index 8, and any further paths are dropped.
					if (imageList.size() < 9) {
						MomentImage img = new MomentImage("0", path[i]);
						imageList.add(imageList.size() - 1, img);
					} else if (imageList.size() == 9 && imageList.get(9 - 1).isAddView) {
						MomentImage img = new MomentImage("0", path[i]);
						imageList.set(9 - 1, img);
						break;
					} else {
						break;
					}
				}
				updateImageGrid();
			}
			if (requestCode == 1 && resultCode == RESULT_OK) {
				//相册
				ArrayList<ImgUri> result = (ArrayList<ImgUri>) data.getSerializableExtra("EXTRA_RESULT");
				if (result == null) {
					return;
				}
				for (ImgUri path : result) {
					if (imageList.size() < 9) {
						MomentImage img = new MomentImage("0", path.image);
						imageList.add(imageList.size() - 1, img);
					} else if (imageList.size() == 9 && imageList.get(9 - 1).isAddView) {
						MomentImage img = new MomentImage("0", path.image);
						imageList.set(9 - 1, img);
						break;
					} else {
						break;
					}
				}
				updateImageGrid();
			}
		}
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				if (cameraFile != null) {
					//相机
					addCapturedImage();
				}
				updateImageGrid();
			} else {
				// A cancelled or failed capture deletes the empty file made by openCamera; the
				// reference is cleared only when that deletion succeeds.
				if (cameraFile != null && cameraFile.exists() && cameraFile.delete()) {
					cameraFile = null;
				}
			}
		}
		// Runs for every request code, so the button follows the image list after any returned
		// screen.
		updateSubmitButton();
	}

	private void addCapturedImage() {
		// Asks the media scanner to index the new photo so that it appears in the device gallery.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));
		if (imageList.size() < 9) {
			MomentImage img = new MomentImage("0", cameraFile.getAbsolutePath());
			imageList.add(imageList.size() - 1, img);
		} else if (imageList.size() == 9 && imageList.get(9 - 1).isAddView) {
			MomentImage img = new MomentImage("0", cameraFile.getAbsolutePath());
			imageList.set(9 - 1, img);
		}
	}

	/**
	 * Enables submit only when the list holds more than the placeholder.
	 */
	private void updateSubmitButton() {
		if (imageList.size() > 1) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Everything is packed into one nested bundle: the camera path, imageList and emojiLinks
		// as JSON strings, the editor text in its encoded form with its link string, and
		// permission.
		Bundle bundle = new Bundle();
		if (cameraFile != null) {
			bundle.putString("cameraPath", cameraFile.getAbsolutePath());
		}
		JSONArray images = new JSONArray();
		for (MomentImage imageItem : imageList) {
			JSONObject imageObj = new JSONObject();
			try {
				imageObj.put("position", imageItem.position);
				imageObj.put("url", imageItem.image);
				imageObj.put("isAddView", imageItem.isAddView);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			images.put(imageObj);
		}
		bundle.putString("imageList", images.toString());
		JSONArray links = new JSONArray();
		for (EmojiItem2 linkItem : emojiLinks) {
			JSONObject linkObj = new JSONObject();
			try {
				linkObj.put("extra", linkItem.extra);
				linkObj.put("info", linkItem.content);
				linkObj.put("length", linkItem.length);
				linkObj.put("start", linkItem.position);
				linkObj.put("type", linkItem.type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			links.put(linkObj);
		}
		bundle.putString("linkList", links.toString());
		// The text is stored through buildContent and encodeLinks so that onRestoreInstanceState
		// can rebuild the emoji spans with EmojiParser.parse.
		String afterTranText = EmojiParser.buildContent(contentEditText.getText().toString(), emojiLinks);
		String emojiLinkStr = EmojiParser.encodeLinks(emojiLinks);
		bundle.putString("afterTranText", afterTranText);
		bundle.putString("emojiLinkStr", emojiLinkStr);
		bundle.putInt("permission", permission);
		outState.putBundle("submitMomentActivity", bundle);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so clearing imageList also drops the placeholder that initData
		// added; the saved list brings its own placeholder back.
		if (savedInstanceState != null) {
			Bundle bundle = savedInstanceState.getBundle("submitMomentActivity");
			if (bundle != null) {
				String images = bundle.getString("imageList");
				try {
					imageList.clear();
					JSONArray imageArray = new JSONArray(images);
					for (int i = 0; i < imageArray.length(); i++) {
						JSONObject imageObj = imageArray.optJSONObject(i);
						int position = imageObj.optInt("position");
						String url = imageObj.optString("url");
						boolean isAddView = imageObj.optBoolean("isAddView");
						MomentImage imageItem = new MomentImage("0", url);
						imageItem.position = position;
						imageItem.isAddView = isAddView;
						imageList.add(imageItem);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String cameraPath = bundle.getString("cameraPath");
				// A camera file that is already set is kept; otherwise it is rebuilt from the
				// saved path so a pending capture result can be added.
				if (cameraFile == null && cameraPath != null) {
					cameraFile = BitmapUtils.getFile(cameraPath,true);
				}
				updateImageGrid();
				updateSubmitButton();
				String links = bundle.getString("linkList");
				try {
					emojiLinks.clear();
					JSONArray linkArray = new JSONArray(links);
					for (int i = 0; i < linkArray.length(); i++) {
						JSONObject linkItem = linkArray.optJSONObject(i);
						linkItem.optString("extra");
						String info = linkItem.optString("info");
						int length = linkItem.optInt("length");
						int start = linkItem.optInt("start");
						int type = linkItem.optInt("type");
						EmojiItem2 item = new EmojiItem2(type, start, length, info);
						emojiLinks.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String afterTranText = bundle.getString("afterTranText");
				String emojiLinkStr = bundle.getString("emojiLinkStr");
				// Set before setText so that contentWatcher leaves the restored offsets alone and
				// clears the flag itself.
				restoringText = true;
				// Emoji images are rendered at 25dp on each side.
				int h = ImageOptions.dp2px(AppInitializer.getInstance().getContext(), 25);
				CharSequence newContent = EmojiParser.parse(afterTranText,emojiLinkStr, h, h);
				contentEditText.setText(newContent);
				permission = bundle.getInt("permission", 1);
				if (permission == 1) {
					publicItemSelect.setBackgroundResource(R.drawable.moment_radio_select);
					sectionPublicItemSelect.setBackgroundResource(R.drawable.moment_radio_normal);
				} else if (permission == 2) {
					sectionPublicItemSelect.setBackgroundResource(R.drawable.moment_radio_select);
					publicItemSelect.setBackgroundResource(R.drawable.moment_radio_normal);
				}
			}
		}
	}

	/**
	 * Gives the grid an explicit height that fits all its rows, with four images per row. rows =
	 * (size - 1) / 4 + 1, so sizes 1 to 4 give one row, 5 to 8 give two and 9 gives three; height
	 * = rows × itemWidth + 2 × padding + (rows - 1) × verticalSpace.
	 */
	private void updateImageGrid() {
		if (imageList.size() > 1) {
			limitImgVideoTip.setVisibility(View.GONE);
		} else {
			limitImgVideoTip.setVisibility(View.VISIBLE);
		}
		int rows = (imageList.size() - 1) / 4 + 1;
		float itemWidth = getResources().getDimension(R.dimen.submit_moment_grid_view_width);
		float padding = getResources().getDimension(R.dimen.pic_grid_view_padding);
		float verticalSpace = getResources().getDimension(R.dimen.pic_grid_view_vertical_space);
		int height = ImageOptions.dp2px(this, 100);
		if (rows == 1) {
			height = (int) ((itemWidth * 1) + padding * 2);
		} else if (rows == 2) {
			height = (int) ((itemWidth * 2) + padding * 2 + verticalSpace);
		} else if (rows == 3) {
			height = (int) ((itemWidth * 3) + padding * 2 + verticalSpace * 2);
		}
		ViewGroup.LayoutParams lp = picGridView.getLayoutParams();
		lp.height = height;
		picGridView.setLayoutParams(lp);
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.funcation:
				//提交
				if (contentEditText.getText().length() < minWordNum) {
					showToast("至少输入" + minWordNum + "个字");
					return;
				}
				onSubmitClicked();
				break;
			case R.id.switch_btn:
				//切换输入面板
				toggleEmojiPanel();
				break;
			case R.id.keyboard_down_btn:
				//收回表情面板和键盘
				hideEmojiPanel();
				break;
			case R.id.add_img:
				//添加照片
				hideEmojiPanel();
				if (selectPopup == null) {
					showImagePopup();
				}
				selectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.image_from_capture:
				//拍照
				openCamera();
				selectPopup.dismiss();
				break;
			case R.id.image_from_album:
				//相册
				Intent intent = new Intent(this, MultiImageSelectorActivity.class);
				// Free slots left: nine minus the real images. With three images plus the
				// placeholder (size 4), that is 9 - 3 = 6.
				intent.putExtra("EXTRA_SELECT_COUNT", 9 - (imageList.size() - 1));
				startActivityForResult(intent, 1);
				selectPopup.dismiss();
				break;
			case R.id.image_cancel:
				//取消
				selectPopup.dismiss();
				break;
			case R.id.image_from_game_album:
				//游戏相册
				selectPopup.dismiss();
				int count = 0;
				// The count stays 0 when the last entry is a real image, meaning the list is full;
				// otherwise 9 - size + 1 gives the free slots, for example 6 at size 4.
				if (imageList.get(imageList.size() - 1).isAddView) {
					count = 9 - imageList.size() + 1;
				}
				HonorPicActivity.launchForResult(this, 3, count);
				break;
			case R.id.moment_et_content:
				//输入框
				switchBtn.setBackgroundResource(R.drawable.emoji_normal);
				break;
			case R.id.empty_add_img:
				//点击相机加号
				if (selectPopup == null) {
					showImagePopup();
				}
				selectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.public_attr_layout:
				//公开
				if (permission != 1) {
					publicItemSelect.setBackgroundResource(R.drawable.moment_radio_select);
					sectionPublicItemSelect.setBackgroundResource(R.drawable.moment_radio_normal);
					permission = 1;
				}
				break;
			case R.id.section_public_attr_layout:
				//在小区公开
				if (permission != 2) {
					sectionPublicItemSelect.setBackgroundResource(R.drawable.moment_radio_select);
					publicItemSelect.setBackgroundResource(R.drawable.moment_radio_normal);
					permission = 2;
				}
				break;
			case R.id.normal_image:
				//预览图片
				hideEmojiPanel();
				Object tag = v.getTag();
				if (tag != null && tag instanceof MomentImage) {
					MomentImage img = (MomentImage) tag;
					previewImage(img.position);
				}
				break;
			case R.id.del_img:
				//删除单张图片
				confirmDeleteImage(v);
				break;
			case R.id.empty_view:
				selectPopup.dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * Asks for confirmation and then removes the entry at the index stored by getView. When the
	 * list was full of nine real images, a new placeholder is appended so the add cell comes back;
	 * if the last entry was already the placeholder, removing one image is enough.
	 */
	private void confirmDeleteImage(final View view) {
		final CustomDialogFragment dialog = new CustomDialogFragment();
		dialog.setTitleText("删除图片");
		dialog.setMessageText("确认删除该图片？");
		dialog.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Object tag = view.getTag();
				if (tag != null && tag instanceof MomentImage) {
					MomentImage item = (MomentImage) tag;
					if (imageList.size() == 9) {
						MomentImage lastImage = imageList.get(9 - 1);
						imageList.remove(item.position);
						if (!lastImage.isAddView) {
							MomentImage img = new MomentImage("0", "");
							img.isAddView = true;
							imageList.add(img);
						}
					} else {
						imageList.remove(item.position);
					}
					updateImageGrid();
				}
			}
		});
		dialog.show(getSupportFragmentManager(), "del_image");
	}

	private void confirmExit() {
		// Asks before leaving only when there is at least one image or some text to lose;
		// otherwise the screen closes straight away.
		if (imageList.size() > 1 || !TextUtils.isEmpty(contentEditText.getText().toString())) {
			final CustomDialogFragment dialog = new CustomDialogFragment();
			dialog.setTitleText("退出编辑");
			dialog.setMessageText("确定退出此次编辑？");
			dialog.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					SubmitMomentActivity.this.finish();
				}
			});
			dialog.show(getSupportFragmentManager(), "exit");
		} else {
			finish();
		}
	}

	private void hideEmojiPanel() {
		//收回键盘和表情面板
		emojiPanelShown = false;
		switchBtn.setBackgroundResource(R.drawable.emoji_normal);
		KeyboardUtil.hideKeyboard(contentEditText);
		emojiLayout.setVisibility(View.GONE);
	}

	/**
	 * Collects the real images with their list indexes and compresses them into a folder under the
	 * cache path, named by userId and gameId, then hands the results to uploadImages. The progress
	 * dialog's dismiss listener re-enables submit however the chain ends.
	 */
	private void compressAndSubmit() {
		List<CompressImg> compressImages = new ArrayList<CompressImg>();
		for (int i = 0; i < imageList.size(); i++) {
			MomentImage imageItem = imageList.get(i);
			if (!imageItem.isAddView) {
				CompressImg compressImg = new CompressImg();
				compressImg.position = i;
				compressImg.srcPath = imageItem.image;
				compressImages.add(compressImg);
			}
		}
		String oldCachePath = BitmapUtils.getCachePath();
		// Without a cache path there is nowhere to write the compressed files, so submission stops
		// and the button is re-enabled.
		if (oldCachePath != null && !TextUtils.isEmpty(oldCachePath)) {
			String outPath = oldCachePath + "/" + userId + "/" + gameId + "/";
			File outFile = new File(outPath);
			if (!outFile.exists()) {
				outFile.mkdirs();
			}
			showProgress("正在提交...");
            LogUtil.logInfo("ABC","压缩开始");
            LogUtil.logInfo("ABC","文案：" + contentEditText.getText().toString());
			this.setOnProgressDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					submitButton.setEnabled(true);
				}
			});
			CompressPicManager.getInstance().compressFromTim(compressImages, outPath, new CompressPicManager.OnCompressListener() {
				@Override
				public void onSuccess(List<CompressImg> compressImgs) {
					if (!isSubmitting) {
						isSubmitting = true;
						uploadImages(compressImgs, true);
					}
				}

				@Override
				public void onFailed(List<CompressImg> compressImgs, int status, String errorMsg) {
					// Only statuses 5 and 1 reset the submit state and show the message; other
					// failure statuses leave the progress dialog up.
					if (status == 5) {
						resetSubmitState();
						showToast(errorMsg);
                        LogUtil.logInfo("ABC",errorMsg);
					} else if (status == 1) {
						resetSubmitState();
						showToast(errorMsg);
					}
				}
			});
		} else {
			submitButton.setEnabled(true);
			showToast("提交失败");
		}
	}

	/**
	 * Posts the reset through the AppInitializer handler instead of running it inline, so callers
	 * in any callback can use it.
	 */
	private void resetSubmitState() {
		AppInitializer.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				submitButton.setEnabled(true);
				isSubmitting = false;
			}
		});
	}

	//获取cos签名后上传图片
	private void uploadImages(final List<CompressImg> compressImgs, boolean isCompress) {
		uploadFiles.clear();
		String filePath;
		for (int i = 0; i < compressImgs.size(); i++) {
			CompressImg compressImg = compressImgs.get(i);
			UploadFile uploadFile = new UploadFile();
			uploadFile.index = i;
			uploadFile.width = compressImg.width;
			uploadFile.height = compressImg.height;
			if (isCompress) {
				filePath = compressImg.outPath;
			} else {
				filePath = compressImg.srcPath;
			}
			uploadFile.filePath = filePath;
			uploadFile.destPath = "/" + userId + "/" + gameId + "/" + BitmapUtils.getFileKey(uploadFile.filePath) + ".jpg";
			uploadFiles.add(uploadFile);
		}
		CheckSignManager.getInstance().updateListSign(uploadFiles, userId, gameId, 2, new CheckSignManager.UpdateSignListener() {
			@Override
			public void Success(List<UploadFile> uploadFile, String sign) {
				if (uploadFile != null) {
					// The signing call returns the list that the upload works from, so uploadFiles
					// is replaced with it before uploadImageFiles reads it.
					uploadFiles = uploadFile;
					if (sign != null && !TextUtils.isEmpty(sign)) {
						COSClientConfig config = new COSClientConfig();
						config.setEndPoint(COSEndPoint.COS_GZ);
						cosClient = new COSClient(SubmitMomentActivity.this, sign, config, SubmitMomentActivity.class.getName() + System.currentTimeMillis());
					}
					uploadImageFiles();
				} else {
					AppInitializer.getInstance().getHandler().post(new Runnable() {
						@Override
						public void run() {
							resetSubmitState();
                            LogUtil.logInfo("ABC", "uploadFiles为空");
						}
					});
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				resetSubmitState();
				showToast(errorMsg);
			}
		});
	}

	/**
	 * Uploads every file in uploadFiles. On success it builds the image JSON ({"p": resource URL,
	 * "s": "WxH"}) and sends the publish request, which closes the screen only if both flag and
	 * errCode are 0.
	 */
	private void uploadImageFiles() {
		if (uploadFiles.size() > 0) {
            LogUtil.logInfo("ABC","上传到优图开始");
			UploadFileManager.getInstance().upLoadFileList(cosClient, uploadFiles, 0, uploadFiles.size(), new UploadFileManager.OnUploadListener() {
				@Override
				public void uploadSuccess(List<UploadFile> uploadFileList) {
                    LogUtil.logInfo("ABC","上传到优图成功");
					if (uploadFileList.size() > 0) {
						JSONArray imageList = new JSONArray();
						for (UploadFile uploadFile : uploadFileList) {
							JSONObject imageObj = new JSONObject();
							try {
								imageObj.put("p", uploadFile.resourceUrl);
								imageObj.put("s", uploadFile.width + "x" + uploadFile.height);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							imageList.put(imageObj);
						}
						String images = imageList.toString();
						String afterTranText = contentEditText.getText().toString();
						//文案会去掉开头空白,表情位置要随之前移
						int len = ChatMsgHelper2.getUtf8Length(EmojiParser.getLeadingWhitespace(afterTranText));
						for (EmojiItem2 item : emojiLinks) {
							item.position -= len;
						}
						String sign_text = EmojiParser.buildContent(afterTranText.trim(), emojiLinks);
						String links = EmojiParser.encodeLinks(emojiLinks);
						for (EmojiItem2 item : emojiLinks) {
							item.position += len;
						}
						LogUtil.logInfo("ABC","开始发布动态");
						PublishMomentScene request = new PublishMomentScene(userId, gameId, roleId, permission, publishType, sign_text, images, links);
						request.setCallback(new OnNetEndListener() {
							@Override
							public void onNetEnd(int flag, int errCode, String msg, JSONObject responseData, Object extra) {
								resetSubmitState();
								if (errCode == 0 && flag == 0) {
									LogUtil.logInfo("ABC", "发布动态成功");
									finish();
								} else {
									LogUtil.logInfo("ABC", "发布动态失败");
									showToast(msg);
								}
							}
						});
						NetSceneQueue.getInstance().add(request);
					} else {
						resetSubmitState();
					}
				}

				@Override
				public void uploadFailed(List<UploadFile> uploadFileList, int status, String errorMsg) {
                    LogUtil.logInfo("ABC","上传到优图失败");
					resetSubmitState();
					showToast(errorMsg);
				}

				@Override
				public void signOutOfDate(final List<UploadFile> uploadFileList, final List<UploadFile> inChunkUrlFile) {
					final UploadFileManager.OnUploadListener uploadListener = this;
					CheckSignManager.getInstance().updateListSign(uploadFileList, userId, gameId, 1, new CheckSignManager.UpdateSignListener() {
						@Override
						public void Success(List<UploadFile> uploadFile, String sign) {
							if (uploadFile != null) {
								uploadFileList.clear();
								uploadFileList.addAll(uploadFile);
								if (sign != null && !TextUtils.isEmpty(sign)) {
									COSClientConfig config = new COSClientConfig();
									config.setEndPoint(COSEndPoint.COS_GZ);
									cosClient = new COSClient(SubmitMomentActivity.this, sign, config, SubmitMomentActivity.class.getName() + System.currentTimeMillis());
								}
								UploadFileManager.getInstance().upLoadFileList(cosClient, uploadFileList, inChunkUrlFile, 2, uploadFileList.size() + inChunkUrlFile.size(), uploadListener);
							} else {
								resetSubmitState();
                                LogUtil.logInfo("ABC", "uploadFiles为空");
							}
						}

						@Override
						public void onFailed(String msg) {
							resetSubmitState();
						}
					});
				}
			});
		} else {
			resetSubmitState();
		}
	}

	/**
	 * Checks that an app can handle the capture intent, then pre-creates the output file and
	 * passes its file URI as EXTRA_OUTPUT. The result comes back to onActivityResult with request
	 * code 0.
	 */
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) != null) {
			try {
				cameraFile = BitmapUtils.createImageFile(this);
			} catch (IOException e) {
				cameraFile = null;
				e.printStackTrace();
			}
			if (cameraFile != null && cameraFile.exists()) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				startActivityForResult(intent, 0);
			} else {
				showToast(getString(R.string.error_image_not_exist));
			}
		} else {
			showToast(getString(R.string.msg_no_camera));
		}
	}

	@Override
	public void onBackPressed() {
		// A first back press only closes the emoji panel if it is open; after that, back goes
		// through confirmExit.
		KeyboardUtil.hideKeyboard(contentEditText);
		if (emojiLayout.getVisibility() == View.VISIBLE) {
			emojiPanelShown = false;
			emojiLayout.setVisibility(View.GONE);
			switchBtn.setBackgroundResource(R.drawable.emoji_normal);
		} else {
			confirmExit();
		}
	}

	private void handleLaunchMode(){
		// Mode 0 shows the image editor and loads the intent's images. Mode 1 shows the link card
		// and enables submit at once, because no image is needed. Any other value leaves both
		// views as the layout defines them.
		publishMode = getIntent().getIntExtra("PUBLISH_MODE", -1);
		View normalView = findViewById(R.id.feed_publish_normal_view);
		View linkView = findViewById(R.id.feed_publish_link_view);
		switch (publishMode){
			case 0:
				publishType = 2;
				normalView.setVisibility(View.VISIBLE);
				linkView.setVisibility(View.GONE);
				showImagesFromIntent();
				break;
			case 1:
				submitButton.setEnabled(true);
				publishType = 6;
				normalView.setVisibility(View.GONE);
				linkView.setVisibility(View.VISIBLE);
				showLinkPublish();
				break;
		}
	}

	private void showLinkPublish(){
		// Reads the "publishData" JSON, whose icon, summary, button and isVideo fields fill the
		// link card. A JSON error is caught, which leaves the card partly or wholly unfilled.
		String publishData = getIntent().getStringExtra("publishData");
		JSONObject publishObj = null;
		try {
			publishObj = new JSONObject(publishData);
			//链接封面
			String icon = publishObj.optString("icon");
			//链接文字摘要
			String summary = publishObj.optString("summary");
			//链接按钮信息
			final String button = publishObj.optString("button");
			//显示链接标题
			TextView linkTitleTV = (TextView) findViewById(R.id.link_title);
			ImageView linkImageView = (ImageView) findViewById(R.id.link_pic);
			linkTitleTV.setText(summary);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.def_link)
					.showImageForEmptyUri(R.drawable.def_link)
					.cacheOnDisc(true).cacheInMemory(true).build();
			ImageLoader.getInstance().displayImage(icon, linkImageView, options);
			//视频链接显示播放标识
			boolean isVideo = publishObj.optBoolean("isVideo");
			if (isVideo) {
				View linkPlayBtn = findViewById(R.id.link_video);
				linkPlayBtn.setVisibility(View.VISIBLE);
			}
			//点击链接
			findViewById(R.id.feed_publish_link_view).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONObject buttonObj = new JSONObject(button);
						ButtonInfo metaButton = new ButtonInfo(buttonObj);
						GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
						ButtonHandler.handleButtonClick(getApplicationContext(), gameItem, metaButton);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showImagesFromIntent(){
		String publishData = getIntent().getStringExtra("publishData");
		// Any exception is caught, including a missing "images" array (optJSONArray returns null),
		// so bad data just leaves the grid with its placeholder alone.
		try {
			JSONObject publishObj = new JSONObject(publishData);
			JSONArray images = publishObj.optJSONArray("images");
			if (images.length() > 0) {
				submitButton.setEnabled(true);
				String path;
				for (int i = 0; i < images.length(); i++) {
					path = images.optString(i);
					// Uses the same fill rule as onActivityResult: insert before the placeholder,
					// replace it as the ninth image, then stop.
					if (imageList.size() < 9) {
						MomentImage img = new MomentImage("0", path);
						imageList.add(imageList.size() - 1, img);
					} else if (imageList.size() == 9 && imageList.get(9 - 1).isAddView) {
						MomentImage img = new MomentImage("0", path);
						imageList.set(9 - 1, img);
						break;
					} else {
						break;
					}
				}
				updateImageGrid();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void onSubmitClicked(){
		// Java matches case 1 even though default is written first, so only mode 1 takes the link
		// path.
		switch (publishMode){
			default:
				//图文动态
				if (imageAdapter.getCount() <= 1) {
					showToast("必须选择一张图片！");
				} else {
					// Submit is disabled before the asynchronous chain starts, and
					// resetSubmitState or the progress dismiss listener enables it again.
					submitButton.setEnabled(false);
					compressAndSubmit();
				}
				break;
			case 1:
				//链接发布
				submitButton.setEnabled(false);
				submitTextPublish();
				break;
		}
	}

	/**
	 * Sends the text with the raw publishData string in the images slot. The leading-whitespace
	 * offset shift and its restore work as in uploadImageFiles.
	 */
	private void submitTextPublish(){
		String publishData = getIntent().getStringExtra("publishData");
		String text = contentEditText.getText().toString();
		int len = ChatMsgHelper2.getUtf8Length(EmojiParser.getLeadingWhitespace(text));
		for (EmojiItem2 item : emojiLinks) {
			item.position -= len;
		}
		String sign_text = EmojiParser.buildContent(text.trim(), emojiLinks);
		String links = EmojiParser.encodeLinks(emojiLinks);
		for (EmojiItem2 item : emojiLinks) {
			item.position += len;
		}
		PublishMomentScene request = new PublishMomentScene(userId, gameId, roleId, permission, publishType, sign_text.trim(), publishData, links);
		request.setCallback(new OnNetEndListener() {
			@Override
			public void onNetEnd(int flag, int errCode, String msg, JSONObject responseData, Object extra) {
				resetSubmitState();
				if (errCode == 0 && flag == 0) {
					LogUtil.logInfo("ABC", "发布动态成功");
					finish();
				} else {
					LogUtil.logInfo("ABC", "发布动态失败");
					showToast(msg);
				}
			}
		});
		NetSceneQueue.getInstance().add(request);
	}
}
