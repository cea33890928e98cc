/*
 * Full-screen pager for browsing avatar images in one of two modes, chosen by the IMG_PREVIEW_TYPE
 * extra. Type 1 loads a user's avatar list from AppContactManager and offers delete for the user's
 * own avatars, or save and report for another user's. Type 2 shows an ImgUri list passed in the
 * intent, with an optional save button. Any other type finishes at once. The images list backs
 * pagerAdapter, and each page view is tagged with tagPrefix plus its position so findProgressBar
 * can reach that page's spinner. In type 1, contact add, modify and delete events rebuild the list
 * through refreshImages.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.common.util.CollectionUtils;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.utils.CommonUtils;
import com.tencent.gamehelper.utils.DialogUtils;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.view.ShareDialog;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.gamehelper.view.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class HeadPagerActivity extends Activity implements OnClickListener, EventListener {

	private static final String TAG = "jdoe|" + HeadPagerActivity.class.getSimpleName();
	private EventCenter2 eventManager;

	private ViewPager pager;
	/**
	 * Combined with a page index to tag each page view; findProgressBar finds pages by this tag.
	 */
	private String tagPrefix = "headtag";
	/**
	 * Backs pagerAdapter. It is replaced as a whole rather than mutated, and every replacement is
	 * followed by notifyDataSetChanged.
	 */
	private List<ImgUri> images;
	/**
	 * Index that a confirm dialog last acted on; refreshImages and saveListener use it to find the
	 * spinner to show or hide.
	 */
	private int currentIndex;

	/**
	 * 1 means user avatar preview and 2 means passed-in image preview; onClick, eventProc and the
	 * page listener branch on it.
	 */
	private int previewType;
	private String userId;

	/**
	 * Created only in type 1 mode, which is the only mode whose buttons lead to the report and
	 * delete dialogs that call it.
	 */
	private PersonHomeRequester operator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set to an empty list before the adapter is attached, so getCount works even when the
		// activity finishes right away.
		images = new ArrayList<ImgUri>();
		eventManager = new EventCenter2();
		eventManager.registerEvent(EventId.ON_STG_APPCONTACT_ADD, this);
		eventManager.registerEvent(EventId.ON_STG_APPCONTACT_MOD, this);
		eventManager.registerEvent(EventId.ON_STG_APPCONTACT_DEL, this);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.activity_photo);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setPageMargin(ImageOptions.dpToPx(HeadPagerActivity.this, 10));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(pageChangeListener);

		// A missing extra gives -1, which falls to the finish branch.
		previewType = getIntent().getIntExtra("IMG_PREVIEW_TYPE", -1);
		if (previewType == 1) {
			initUserPreview();
		} else if (previewType == 2) {
			initSavePreview();
		} else {
			finish();
		}
		findViewById(R.id.button_share).setOnClickListener(this);
	}

	//查看头像
	private void initUserPreview() {
		findViewById(R.id.rl_operate_view).setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		// An out-of-range start index falls back to 0. For example, index 5 with 3 images shows
		// the first page titled "1 / 3".
		int position = intent.getIntExtra("IMG_PREVIEW_INDEX", 0);
		userId = intent.getStringExtra("userId");
		if (TextUtils.isEmpty(userId)) {
			finish();
			return;
		}
		operator = new PersonHomeRequester(userId);

		images = loadImageList();
		if (images.size() == 0) {
			finish();
			return;
		}

		pagerAdapter.notifyDataSetChanged();
		position = position < images.size() ? position : 0;
		pager.setCurrentItem(position);
		updatePosition(position + 1, images.size());

		// Hidden first because updateWarning only changes visibility when the viewed user is the
		// signed-in one.
		findViewById(R.id.text_warning).setVisibility(View.GONE);
		updateWarning(position);
		updateButtons(position);
	}

	//头像保存
	private void initSavePreview() {
		findViewById(R.id.rl_operate_view).setVisibility(View.VISIBLE);
		findViewById(R.id.button_report).setVisibility(View.GONE);
		findViewById(R.id.text_warning).setVisibility(View.GONE);
		// When this extra is true the save button is hidden, leaving a plain viewer.
		if (!getIntent().getBooleanExtra("PREVIEW_WITHOUT_SAVE_FUNCTION", false)) {
			Button saveBtn = (Button) findViewById(R.id.button_edit);
			saveBtn.setVisibility(View.VISIBLE);
			saveBtn.setText("保存");
			saveBtn.setOnClickListener(this);
		} else {
			findViewById(R.id.button_edit).setVisibility(View.GONE);
		}
		ArrayList<ImgUri> data = (ArrayList<ImgUri>) (getIntent().getSerializableExtra("IMG_PREVIEW_DATA"));
		// With null or empty data the pager stays empty, but the activity does not finish.
		if (!CollectionUtils.isEmpty(data)) {
			images = data;
			pagerAdapter.notifyDataSetChanged();
			int position = getIntent().getIntExtra("IMG_PREVIEW_INDEX", 0);
			position = position < images.size() ? position : 0;
			pager.setCurrentItem(position);
			updatePosition(position + 1, images.size());
		}
	}

	/**
	 * Each JSON entry becomes an ImgUri(key, smallUrl, originUrl, report). A missing avatar key
	 * becomes "default_avatar", which updateButtons checks to hide delete and report. An entry
	 * that throws is logged and skipped, so the list can be shorter than the array.
	 */
	public List<ImgUri> loadImageList() {
		JSONArray array = AppContactManager.getInstance().getAppContactAvatars(JsonUtils.parseId(userId));
		List<ImgUri> uriList = new ArrayList<>();
		if (array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject object = array.getJSONObject(i);
					String smallUrl = object.optString("smallUrl", "");
					String originUrl = object.optString("originUrl", "");
					String key = object.optString("avatar", "");
					if (TextUtils.isEmpty(key)) {
						key = "default_avatar";
					}
					int report = object.optInt("report", 0);
					ImgUri uri = new ImgUri(key, smallUrl, originUrl, report);
					uriList.add(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return uriList;
	}

	@Override
	public void onClick(View v) {
		// What button_edit does depends on the mode: in type 1 it deletes or saves through
		// onEditClicked, and in type 2 it always saves.
		switch (v.getId()) {
			case R.id.button_edit:
				if (previewType == 1) {
					onEditClicked();
				} else if (previewType == 2) {
					confirmSave();
				}
				break;
			case R.id.button_report:
				confirmReport();
				break;
			case R.id.button_share:
				shareImage();
				break;
		}
	}

	public void onEditClicked() {
		String myUserId = AccountMgr.getInstance().getPlatformAccountInfo().userId;
		// Own avatars can only be deleted, and another user's avatars can only be saved.
		if (TextUtils.equals(myUserId, userId)) {
			confirmDelete();
		} else {
			confirmSave();
		}
	}

	public void confirmReport() {
		AlertDialog dialog = DialogUtils.createConfirmDialog(this, "确认", "确认举报头像涉嫌违规？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The index is read again from the pager when the dialog is confirmed and
				// bounds-checked, because a refresh may have replaced images while the dialog was
				// open.
				currentIndex = pager.getCurrentItem();
				if (currentIndex < 0 || currentIndex >= images.size()) {
					return;
				}
				ImgUri uri = images.get(currentIndex);
				String avatar = uri.key;

				operator.followUser(avatar);
				StatReporter.reportAvatarReport(userId);
			}
		});
		dialog.show();
	}

	public void confirmSave() {
		AlertDialog dialog = DialogUtils.createConfirmDialog(this, "确认", "确认保存图片？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				currentIndex = pager.getCurrentItem();
				if (currentIndex < 0 || currentIndex >= images.size()) {
					return;
				}
				ImgUri uri = images.get(currentIndex);
				// Only starts the load; writing to storage happens in
				// saveListener.onLoadingComplete with the loaded bitmap.
				String imgurl = uri.image;
				ImageLoader.getInstance().loadImage(imgurl, saveListener);
			}
		});
		dialog.show();
	}

	public void refreshImages() {
		// Hides the spinner that confirmDelete showed on the old page before the list is rebuilt.
		ProgressBar progressBar = findProgressBar(currentIndex);
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}

		// The new position is chosen from the old list size, before reloading. For example, with 3
		// images, deleting index 2 gives 1, and the reloaded 2-image list then shows "2 / 2".
		currentIndex = clampIndex(currentIndex);
		images = loadImageList();
		if (images.size() > 0) {
			currentIndex = currentIndex < images.size() ? currentIndex : 0;
			pagerAdapter.notifyDataSetChanged();
			pager.setCurrentItem(currentIndex);
			updatePosition(currentIndex + 1, images.size());
			updateWarning(currentIndex);
			updateButtons(currentIndex);
		} else {
			// Once the last avatar is gone the adapter is told first, then the activity closes.
			pagerAdapter.notifyDataSetChanged();
			finish();
		}
	}

	public void confirmDelete() {
		AlertDialog dialog = DialogUtils.createConfirmDialog(this, "确认", "确认删除头像？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				currentIndex = pager.getCurrentItem();
				if (currentIndex < 0 || currentIndex >= images.size()) {
					return;
				}
				// The spinner stays visible until a contact event triggers refreshImages, which
				// hides it.
				ProgressBar progressBar = findProgressBar(currentIndex);
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}

				ImgUri uri = images.get(currentIndex);
				String key = uri.key;
				operator.updateSelfInfo(key);
				StatReporter.reportAvatarDelete();
			}
		});
		dialog.show();
	}

	private ProgressBar findProgressBar(int position) {
		View currentView = pager.findViewWithTag(tagPrefix + position);
		return currentView != null ? (ProgressBar) currentView.findViewById(R.id.progress_Bar) : null;
	}

	/**
	 * Keeps an index in the range 0 to size-2, turns the last index into size-2, and turns
	 * negative or larger values into 0. With 4 images, 3 becomes 2 and 5 becomes 0; with 0 or 1
	 * image the result is always 0.
	 */
	private int clampIndex(int index) {
		if (images.size() <= 1) {
			return 0;
		}
		if (index < 0 || index >= images.size() - 1) {
			return index == images.size() - 1 ? index - 1 : 0;
		} else {
			return index;
		}
	}

	private void updatePosition(int current, int size) {
		TextView textView = (TextView) findViewById(R.id.position_title);
		textView.setText(current + " / " + size);
	}

	private void updateWarning(int position) {
		String myUserId = AccountMgr.getInstance().getPlatformAccountInfo().userId;
		ImgUri uri = images.get(position);
		// The report warning is only shown to the avatar's owner: report == 1 shows it, any other
		// value hides it.
		if (TextUtils.equals(myUserId, userId)) {
			if (uri.report == 1) {
				findViewById(R.id.text_warning).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.text_warning).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * For the owner, a default avatar hides both buttons and any other avatar shows only the edit
	 * button as delete. For other viewers, both cases show the edit button as save, and report
	 * also appears unless the avatar is the default. Listeners are reattached on every call.
	 */
	private void updateButtons(int position) {
		ImgUri uri = images.get(position);
		String myUserId = AccountMgr.getInstance().getPlatformAccountInfo().userId;
		TextView reportBtn = (TextView) findViewById(R.id.button_report);
		TextView editBtn = (TextView) findViewById(R.id.button_edit);
		reportBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		if (TextUtils.equals(myUserId, userId)) {
			if (TextUtils.equals(uri.key, "default_avatar")) {
				reportBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.GONE);
			} else {
				reportBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				editBtn.setText("删除");
			}
		} else {
			if (TextUtils.equals(uri.key, "default_avatar")) {
				reportBtn.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				editBtn.setText("保存");
			} else {
				reportBtn.setVisibility(View.VISIBLE);
				editBtn.setVisibility(View.VISIBLE);
				editBtn.setText("保存");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sets the fade transition again when leaving, matching the one set in onCreate.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onDestroy() {
		// Unregisters before super so that no contact event reaches a destroyed activity.
		eventManager.unregisterAll();
		super.onDestroy();
	}

	@Override
	public void eventProc(EventId id, Object param) {
		switch (id) {
			case ON_STG_APPCONTACT_ADD:
			case ON_STG_APPCONTACT_MOD:
			case ON_STG_APPCONTACT_DEL: {
				// Only type 1 reloads from contacts. The refresh goes through runOnUiThread so
				// adapter and view changes happen on the UI thread, whichever thread delivers the
				// event.
				if (this != null && previewType == 1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshImages();
						}
					});
				}
				break;
			}
		}
	}

	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		@SuppressLint("InflateParams")
		public Object instantiateItem(ViewGroup container, int position) {
			final ImgUri uri = images.get(position);
			View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.photo_view, null);
			// This tag is what findProgressBar looks up; it stays correct only because
			// getItemPosition forces pages to be rebuilt.
			v.setTag(tagPrefix + position);
			final PhotoView photoView = (PhotoView) v.findViewById(R.id.photoview_widget);
			// Tapping either image view closes the viewer.
			photoView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			photoView.reset();

			final GifImageView gifImageView = (GifImageView) v.findViewById(R.id.gif_view);
			final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_Bar);
			gifImageView.setEnabled(true);
			gifImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});

			String imgUri;
			// Prefers the image URL and falls back to the avatar URL when image is empty.
			if (!TextUtils.isEmpty(uri.image)) {
				imgUri = uri.image;
			} else {
				imgUri = uri.avatar;
			}
			// A NonViewAware target with no view lets the loader fetch and cache the file, while
			// the listener decides how to render it.
			ImageSize imageSize = new ImageSize(0, 0);
			NonViewAware imageAware = new NonViewAware(imageSize, ViewScaleType.CROP);

			ImageLoader.getInstance().displayImage(imgUri, imageAware, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if (!isFinishing()) {
						progressBar.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (!isFinishing()) {
						progressBar.setVisibility(View.INVISIBLE);
						// The first bytes of the disc-cached file decide the renderer: a GIF goes
						// to GifImageView as a GifDrawable, and anything else goes to PhotoView,
						// which loads the uri itself. Errors are only logged, and the stream is
						// closed in finally.
						File file = ImageLoader.getInstance().getDiscCache().get(imageUri);
						FileInputStream in = null;
						try {
							in = new FileInputStream(file);
							if ("gif".equals(CommonUtils.getImageType(in))) {
								photoView.setVisibility(View.INVISIBLE);
								gifImageView.setVisibility(View.VISIBLE);
								gifImageView.setImageDrawable(new GifDrawable(file));
							} else {
								photoView.setVisibility(View.VISIBLE);
								gifImageView.setVisibility(View.INVISIBLE);
								photoView.loadImage(uri);
							}
						} catch (Throwable t) {
							t.printStackTrace();
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

			container.addView(v);
			return v;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every page rebuild on notifyDataSetChanged. That is
			// needed because images is replaced and the page tags depend on position.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	private ImageLoadingListener saveListener = new ImageLoadingListener() {
		// Remembered from onLoadingStarted so that the later callbacks hide the same spinner they
		// showed.
		private ProgressBar progressBar;

		@Override
		public void onLoadingStarted(String imgUri, View view) {
			if (!isFinishing()) {
				progressBar = findProgressBar(currentIndex);
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imgUri, View view, FailReason failReason) {
			if (!isFinishing()) {
				TGTToast.showToast(HeadPagerActivity.this, "保存失败！", Toast.LENGTH_SHORT);
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void onLoadingComplete(String imgUri, View view, Bitmap loadedImage) {
			if (!isFinishing() && BitmapUtils.isExternalStorageAvailable()) {
				// The file name is userId followed by the current millis. For example, userId "42"
				// at millis 123 gives ".../head/42123.jpg".
				String picPath = Environment.getExternalStorageDirectory().getPath() + "/Tencent/GameHelper/head/" + userId + System.currentTimeMillis() + ".jpg";
				boolean saveFlag = BitmapUtils.saveBitmap(loadedImage, picPath, CompressFormat.JPEG);
				if (!saveFlag) {
					TGTToast.showToast(HeadPagerActivity.this, "保存失败！", Toast.LENGTH_SHORT);
				} else {
					try {
						// The file is added to MediaStore and a media scan is broadcast so the
						// gallery lists it. A FileNotFoundException is only logged, and the
						// success toast still shows.
						MediaStore.Images.Media.insertImage(getContentResolver(), picPath, "", "");
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + picPath)));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					TGTToast.showToast(HeadPagerActivity.this, "保存成功，可到系统图库中查看！", Toast.LENGTH_SHORT);
				}
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void onLoadingCancelled(String imgUri, View view) {
		}
	};

	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The title updates in both modes; warning and buttons are refreshed only in type 1,
			// where they depend on the page.
			updatePosition(position + 1, images.size());
			if (previewType == 1) {
				updateWarning(position);
				updateButtons(position);
			}
		}
	};

	private OnClickListener closeListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	private void shareImage() {
		int currentItem = pager.getCurrentItem();
		final String url = images.get(currentItem).image;
		// The cache path is taken before loading. loadImage then makes sure the file is fetched,
		// and ShareDialog gets the path together with a fixed list of channel ids.
		final String fullpath = ImageLoader.getInstance().getDiscCache().get(url).getPath();
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imgUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imgUri, View view, FailReason failReason) {
				if (!isFinishing()) {
					TGTToast.showToast(getString(R.string.share_img_loaded_failed));
				}

			}

			@Override
			public void onLoadingComplete(String imgUri, View view, Bitmap loadedImage) {
				if (!isFinishing()) {
					ShareDialog dlg = new ShareDialog(HeadPagerActivity.this, -1L);
					int[] ids = new int[]{5, 1, 2, 3, 4, 8};
					dlg.setShareData(ids, fullpath, null);
					dlg.show();
				}

			}

			@Override
			public void onLoadingCancelled(String imgUri, View view) {
			}
		});
	}
}
