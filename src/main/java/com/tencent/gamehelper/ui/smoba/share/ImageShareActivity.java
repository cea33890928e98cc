/*
 * Screen that shows a saved image with a grid of share targets. Callers go through the static
 * start methods, which put a file path, an int array of share-type codes and a title into the
 * intent. onCreate reads those extras, builds the adapter from the codes, wires the views, then
 * decodes the file on a background thread into the preview. Tapping a cell looks up the code at
 * that position in the same array and passes the path to the matching ShareManager call; the three
 * values also go to and from saved instance state.
 */
package com.tencent.gamehelper.ui.smoba.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.ActivityUtil;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.ui.share.ShareManager;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

public class ImageShareActivity extends BaseActivity implements EventListener {
	private GridView gridView;
	private Bitmap bitmap;
	private ShareTypeAdapter adapter;
	private ImageView imageView;
	private int[] shareTypes;
	private String imagePath;
	private String shareTitle;
	/**
	 * Reused bundle holding the three values under the same keys as the intent extras, nested in
	 * the outgoing state under SAVE_STATE_TAG.
	 */
	private Bundle savedState = new Bundle();
	private static final String SAVE_STATE_TAG = "BattleDetailActivity";
	private AccountMgr.PlatformAccountInfo accountInfo;

	/**
	 * Writes the bitmap to a file first, because the screen receives only a path; a null bitmap
	 * does nothing, and an empty result shows a failure toast and starts nothing.
	 */
	public static void startShareWithBitmap(Context context, String shareTitle, Bitmap bmp) {
		if (bmp != null) {
			String filePath = ShareImageUtil.saveBitmapToGallery(bmp);
			if(TextUtils.isEmpty(filePath)){
				TGTToast.showToast("生成分享图片失败！");
			}else{
				startShareWithPath(context, shareTitle, filePath);
			}
		}
	}

	/**
	 * Uses the default target order 8, 5, 1, 2, 3, 4; the grid shows cells in array order, so this
	 * array also sets the on-screen order.
	 */
	public static void startShareWithPath(Context context, String shareTitle, String path) {
		startShare(context, shareTitle, new int[]{8, 5, 1, 2, 3, 4}, path);
	}

	/**
	 * The extras keys here must match the ones onCreate and the state methods read, and each code
	 * should be one the adapter and the click switch handle.
	 */
	public static void startShare(Context context, String shareTitle, int[] shareTypes, String path) {
		Intent intent = new Intent(context, ImageShareActivity.class);
		intent.putExtra("IMG_FILE_PATH_DATA", path);
		intent.putExtra("IMAGE_SHARE_TYPES_DATA", shareTypes);
		intent.putExtra("SHARE_TITLE", shareTitle);
		context.startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		savedState.putIntArray("IMAGE_SHARE_TYPES_DATA", shareTypes);
		savedState.putString("IMG_FILE_PATH_DATA", imagePath);
		savedState.putString("SHARE_TITLE", shareTitle);
		outState.putBundle(SAVE_STATE_TAG, savedState);
	}

	/**
	 * Android calls this after onStart, so these values replace the ones onCreate took from the
	 * intent, while the adapter built in onCreate keeps the array it was given.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			savedState = savedInstanceState.getBundle(SAVE_STATE_TAG);
			if (savedState != null) {
				shareTypes = savedState.getIntArray("IMAGE_SHARE_TYPES_DATA");
				imagePath = savedState.getString("IMG_FILE_PATH_DATA");
				shareTitle = savedState.getString("SHARE_TITLE");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_share);
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();
		// getExtras() is dereferenced directly, so the screen expects to be launched through
		// startShare or with the same extras.
		shareTypes = getIntent().getExtras().getIntArray("IMAGE_SHARE_TYPES_DATA");
		imagePath = getIntent().getExtras().getString("IMG_FILE_PATH_DATA");
		shareTitle = getIntent().getExtras().getString("SHARE_TITLE");
		accountInfo =  AccountMgr.getInstance().getPlatformAccountInfo();
		// The adapter must exist before initViews attaches it to the grid, and initViews must run
		// before loading, because the loaded bitmap is shown through imageView.
		adapter = new ShareTypeAdapter(this, shareTypes);
		initViews();
		loadImageAsync();
	}

	private void loadImageAsync() {
		if (!TextUtils.isEmpty(imagePath)) {

			Thread loadImageTask = new Thread() {
				@Override
				public void run() {
					try {
						// decodeFile returns null when the file cannot be decoded; that case and
						// an OutOfMemoryError both end in the same toast.
						final Bitmap previewBitmap = BitmapFactory.decodeFile(imagePath);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The decode may finish after the user leaves, so the result is
								// applied only while the activity is not finished.
								if (!ActivityUtil.isActivityFinished(ImageShareActivity.this)) {
									if (previewBitmap != null)
										setPreviewBitmap(previewBitmap);
									else
										TGTToast.showToast("内存不够,显示分享错误！");
								}
							}
						});
					} catch (Throwable e) {
						// Other Throwables are only logged; only OutOfMemoryError gets a toast,
						// posted to the UI thread because this runs on the loader thread.
						if (e instanceof OutOfMemoryError) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(!ActivityUtil.isActivityFinished(ImageShareActivity.this))
										TGTToast.showToast("内存不够,显示分享错误！");
								}
							});
						}
						LogUtil.logErrorWithThrowable("ImageShareActivity", "", e);
					}
				}
			};
			loadImageTask.start();
		}
	}

	public void setPreviewBitmap(Bitmap bmp) {
		this.bitmap = bmp;
		imageView.setImageBitmap(bitmap);
	}

	private void initViews() {
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView = (GridView) findViewById(R.id.share_grid);
		imageView = (ImageView) findViewById(R.id.oneshare_shareimg);
		TextView shareTitleView = (TextView) findViewById(R.id.oneshare_title);
		shareTitleView.setText(shareTitle);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * position indexes shareTypes directly, matching the adapter, which draws cell n from the same
	 * element; an empty imagePath ignores the tap. Codes 1 to 4 pass the path alone, 5 to 7 also
	 * pass an empty Bundle and -1, and 8 wraps the path in a one-item list.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final ImageShareActivity activity = ImageShareActivity.this;
			if (!TextUtils.isEmpty(imagePath)) {
				String path = imagePath;
				Bundle data = new Bundle();
				switch (shareTypes[position]) {
					case 1:
						ShareManager.getInstance().shareImageToWx(path);
						break;
					case 2:
						ShareManager.getInstance().shareImageToWxMoments(path);
						break;
					case 3:
						ShareManager.getInstance().shareImageToQQ(activity, path);
						break;
					case 4:
						ShareManager.getInstance().shareImageToQzone(activity, path);
						break;
					case 5:
						ShareManager.getInstance().shareImageToContacts(activity, path, data, -1);
						break;
					case 6:
						ShareManager.getInstance().shareImageToPublicHelper(activity, path, data, -1);
						break;
					case 7:
						ShareManager.getInstance().shareImageToFriendsCircle(activity, path, data, -1);
						break;
					case 8:
						List<String> imagePaths = new ArrayList<>(1);
						imagePaths.add(path);
						ShareManager.getInstance().shareImagesToFriendFeed(activity,imagePaths,data);
						break;
				}
			}
		}
	};

	/**
	 * Grid adapter over the share-type codes; a null array gives zero cells, and getItem returns
	 * null, so callers read a code from the array, not from the adapter.
	 */
	static class ShareTypeAdapter extends BaseAdapter {
		private Activity activity;
		private int[] shareTypes;

		public ShareTypeAdapter(Activity context, int[] shareTypes) {
			this.activity = context;
			this.shareTypes = shareTypes;
		}

		@Override
		public int getCount() {
			return shareTypes == null ? 0 : shareTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder reuse: a new cell inflates the layout and caches its icon and label
			// views in the tag, and a recycled cell reads them back.
			ShareItemHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.smoba_item_share, null);
				holder = new ShareItemHolder();
				holder .icon = (ImageView) convertView.findViewById(R.id.tgt_share_iv_icon);
				holder.name = (TextView) convertView.findViewById(R.id.tgt_share_tv_name);
				convertView.setTag(holder);
			}else{
				holder = (ShareItemHolder) convertView.getTag();
			}
			int type = shareTypes[position];
			switch (type) {
				case 1:
					holder.icon.setImageResource(R.drawable.smoba_share_wx_friend);
					holder.name.setText(R.string.share_wx);
					break;
				case 2:
					holder.icon.setImageResource(R.drawable.smoba_share_wx);
					holder.name.setText(R.string.share_wxquan);
					break;
				case 3:
					holder.icon.setImageResource(R.drawable.smoba_share_qq);
					holder.name.setText(R.string.share_qq);
					break;
				case 4:
					holder.icon.setImageResource(R.drawable.smoba_share_qzone);
					holder.name.setText(R.string.share_qzone);
					break;
				case 5:
					holder.icon.setImageResource(R.drawable.smoba_share_firend);
					holder.name.setText(R.string.share_contacts);
					break;
				case 8:
					holder.icon.setImageResource(R.drawable.smoba_share_friend_circle);
					holder.name.setText("好友动态");
					break;

			}
			return convertView;
		}

	}

	private static class ShareItemHolder {
		ImageView icon;
		TextView name;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void eventProc(EventId id, Object param) {
	}
}
