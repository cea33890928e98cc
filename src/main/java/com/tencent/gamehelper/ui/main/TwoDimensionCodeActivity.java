/*
 * Shows and shares the app's QR code, keeping a local PNG per roleId and roleKey so later visits
 * can skip the network. onCreate calls initViews and then initData, which picks a cache directory,
 * saves the image view's background as a default PNG, and either shows the cached file or queues
 * GetQrCodeScene. The request callback loads the returned image URL through ImageLoader, and
 * imageLoadingListener writes the bitmap to qrCodeFilePath, records the URL in AppPrefs and
 * repoints qrCodeUri. The share button hands ShareDialog whichever file qrCodeUri points at when
 * it is tapped.
 */
package com.tencent.gamehelper.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.GetQrCodeScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.share.ShareManager;
import com.tencent.gamehelper.utils.BitmapUtil;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.view.ShareDialog;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoDimensionCodeActivity extends BaseActivity {

	private ImageView qrCodeImage;
	private TextView shareButton;
	private String qrCodeUrl;
	private String qrCodeFilePath;
	private String defaultQrCodePath;
	/**
	 * Points first at the default image, then at the role's file once it is read from disk or
	 * saved after download; it stays null when neither bitmap exists, and sharing then sends no
	 * image.
	 */
	private Uri qrCodeUri;
	private Tencent tencentApi;
    /**
     * Set in initData from the game id and channel name; together they build both the preference
     * key and the file name, which keeps the stored URL and the saved file paired.
     */
    private int roleId;
    private String roleKey;;

	/**
	 * The same placeholder drawable covers loading, an empty URI and a failed load.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_two_dimension_code)
			.showImageForEmptyUri(R.drawable.default_two_dimension_code)
			.showImageOnFail(R.drawable.default_two_dimension_code).build();

	OnNetEndListener qrCodeCallback = new OnNetEndListener() {
		@Override
		public void onNetEnd(final int nErrCode, final int nErrCodeType, final String jsonData, final JSONObject jsonObj, final Object netscene) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Both codes must be 0; getString throws when data is absent, which is caught
					// and leaves the placeholder showing.
					if (nErrCode == 0 && nErrCodeType == 0) {
						try {
							// Assigns the field, which the loading listener later stores under the
							// preference key.
							qrCodeUrl = jsonObj.getString("data");
							// 保存图片
							if (!TextUtils.isEmpty(qrCodeUrl)) {
								ImageLoader.getInstance().displayImage(qrCodeUrl, qrCodeImage, displayOptions, imageLoadingListener);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	};

	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String s, View view) {

		}

		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// The file is written before the URL is recorded, and initData also checks that the
			// file decodes, so a recorded URL without a readable file still leads to a new
			// request.
			if (loadedImage != null) {
				BitmapUtils.saveBitmap(loadedImage, qrCodeFilePath, Bitmap.CompressFormat.PNG);

                String key = "two_dimension_code_img_" + roleId + "_" + roleKey;
				AppPrefs.getInstance().putString(key, qrCodeUrl);

				qrCodeUri = Uri.fromFile(new File(qrCodeFilePath));
			}
		}

		@Override
		public void onLoadingCancelled(String s, View view) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_dimensioncode);
		initViews();
		initData();
	}

	private void initViews() {
		qrCodeImage = (ImageView) findViewById(R.id.two_dimensioncode_img);
		shareButton = (TextView) findViewById(R.id.share_btn);
		shareButton.setOnClickListener(shareClickListener);

        TextView textView = (TextView)findViewById(R.id.text);
        String information =  getResources().getString(R.string.information_tip);
        information = String.format(information, getResources().getString(com.tencent.common.log.R.string.app_name));
        textView.setText(information + "");
	}

    @SuppressLint("NewApi")
	private void initData() {
		setTitle("助手二维码");

		roleId = AppInitializer.getInstance().getGameId();
		roleKey = AppInitializer.getInstance().getChannelName();

        // External cache is used when media is mounted, or when primary external storage is
        // non-removable on API levels above FROYO; if getExternalCacheDir yields null the getPath
        // call throws and the catch falls back to the internal cache.
        String SDCardPath = null;
        // 检测是否有存储，SD卡
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                || (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && !Environment
                .isExternalStorageRemovable())) {
            try {
                SDCardPath = getExternalCacheDir().getPath();
            } catch (Exception e) {
                SDCardPath = getCacheDir().getPath();
                e.printStackTrace();
            }
        } else {
            SDCardPath = getCacheDir().getPath();
        }
		defaultQrCodePath = SDCardPath + File.separator
				+ "twodimensioncode_default.png";
		qrCodeFilePath = SDCardPath + File.separator + "twodimensioncode_" + roleId + "_" + roleKey + ".png";
		tencentApi = ShareManager.getInstance().getTencent();
		// Saving the view's background as a PNG gives sharing a real file to send before any QR
		// image has loaded.
		Bitmap bitmap = BitmapUtil
				.drawableToBitmap(qrCodeImage.getBackground());
		if (bitmap != null) {
			BitmapUtils.saveBitmap(bitmap, defaultQrCodePath,
					Bitmap.CompressFormat.PNG);
			qrCodeUri = Uri.fromFile(new File(defaultQrCodePath));
		}

        // This local shadows the field, so the field stays null until a network reply; the key
        // matches the one written in onLoadingComplete.
        String qrCodeUrl = AppPrefs.getInstance().getString("two_dimension_code_img_" + roleId + "_" + roleKey);
		// For example, with roleId 5 and roleKey abc, a stored URL plus a decodable
		// twodimensioncode_5_abc.png shows the cached image; a missing URL or an unreadable file
		// queues a new request.
		if (!TextUtils.isEmpty(qrCodeUrl)) {
            Bitmap finalBitmap = BitmapUtils.loadBitmap(qrCodeFilePath);
            if(finalBitmap == null){
                requestQrCode();
            }
            else {
                qrCodeImage.setImageBitmap(finalBitmap);
                qrCodeUri = Uri.fromFile(new File(qrCodeFilePath));
            }
		}
        else {
            requestQrCode();
        }
	}

	private void requestQrCode() {
		GetQrCodeScene getQrCodeScene = new GetQrCodeScene();
		getQrCodeScene.setListener(qrCodeCallback);
		NetSceneQueue.getInstance().enqueue(getQrCodeScene);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards results to the Tencent SDK so QQ share outcomes reach QqShareListener; this is
		// skipped when ShareManager supplied no Tencent instance.
		if (tencentApi != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					ShareManager.getInstance().new QqShareListener());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private View.OnClickListener shareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.share_btn:
					int[] shareStyle = {
							1, 2, 3, 4
					};
					String title = getString(com.tencent.common.log.R.string.app_name);
                    String summary = getString(R.string.share_summery, title);
					String channel = AppInitializer.getInstance().getChannelId();
                    int channelId = AppConfig.gameId;
                    // The redirect link is formatted from AppConfig.gameId and the channel id, and
                    // the same link is reported with the share.
                    String redirectUrl = getString(R.string.share_link_url, channelId, channel);
                    ArrayList<String> imgUrlList = new ArrayList<>();
					// The list carries the file path from qrCodeUri rather than the URI itself.
					if (qrCodeUri != null) {
						imgUrlList.add(qrCodeUri.getPath());
					}
					ShareDialog shareDialog = new ShareDialog(TwoDimensionCodeActivity.this, -1L);
					Bundle bundle = new Bundle();
					bundle.putBoolean("isQRCodeShare", true);
					shareDialog.setShareParams(shareStyle, title, summary, redirectUrl, imgUrlList, bundle);
					shareDialog.show();
					StatReporter.reportShare(redirectUrl, title, summary);
					break;
				default:
					break;
			}

		}
	};
}
