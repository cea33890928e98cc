/*
 * Shows the signed-in user's own moment feed under a header whose background picture the user can
 * replace, and keeps the list in step with feed events. setParams must supply the shared
 * FeedPageState before onViewCreated, because the header, the adapter and eventProc all read it.
 * onCreateView registers feed events that eventProc applies to the adapter, and onDestroyView
 * drops them again. Changing the background runs as one chain: header click, photo dialog, camera
 * or album, onActivityResult, startClipImage, crop result, compressPhoto, requestUploadSign,
 * uploadToCos, and finally a SubmitFeedScene carrying the uploaded URL.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.cos.COSClient;
import com.tencent.cos.COSClientConfig;
import com.tencent.cos.common.COSEndPoint;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.CheckSignManager;
import com.tencent.gamehelper.manager.CompressPicManager;
import com.tencent.gamehelper.manager.UploadFileManager;
import com.tencent.gamehelper.model.CompressImg;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.UploadFile;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.SubmitFeedScene;
import com.tencent.gamehelper.ui.clipimage.ClipImageActivity;
import com.tencent.gamehelper.ui.clipimage.ImageCropper;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.moment.listener.MomentCallback;
import com.tencent.gamehelper.ui.moment.feed.FeedPageListView;
import com.tencent.gamehelper.ui.moment.message.MessageMomentActivity;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.danmaku.util.ButtonHandler;

/**
 * 我的游戏圈
 */
public class MineMomentFragment extends BaseContentFragment implements View.OnClickListener, EventListener, MomentCallback {

    /**
     * Created anew in each onCreateView; every registration it holds is removed in onDestroyView
     * through unregisterAll.
     */
    private EventCenter2 eventRegistry;
    /**
     * Page state shared with the header, the adapter and the list; its userId and gameId also
     * build the upload path and the submitted scene, so it must be set before the view is created.
     */
    private FeedPageState params;
    private FeedPageListView feedListView;
    private MomentHeaderHolder headerView;
    private MomentFeedAdapter feedAdapter;

    /**
     * Built once by showPhotoDialog and reused; the take_photos and photograph buttons live only
     * inside this dialog, which is why their click branches can dismiss it.
     */
    private Dialog photoDialog = null;
    /**
     * The camera writes to the EXTRA_OUTPUT file instead of returning data, so this file is kept
     * from launch until onActivityResult reads it for request 10011.
     */
    private File cameraFile = null;

    @Override
    public void onLazyLoad() {

    }

    /**
     * Must be called before the fragment's view is created; MomentMainActivity calls it right
     * after construction.
     */
    public void setParams(FeedPageState params) {
        this.params = params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_moment_mine, null);
        SkinManager.getInstance().applyDrawable(root.findViewById(R.id.moment_title_bar), "moment_base_title_bar_drawable_bg");
        SkinManager.getInstance().applyRefreshColor((SwipeRefreshLayout) root.findViewById(R.id.swipe_container));

        eventRegistry = new EventCenter2();
        // Each of these events arrives in eventProc, which maps it onto the adapter.
        eventRegistry.register(EventId.ON_STG_FEED_LIKE_MOD, this);              // 赞
        eventRegistry.register(EventId.ON_STG_FEED_ITEM_ADD, this);              // 动态增加
        eventRegistry.register(EventId.ON_STG_FEED_ITEM_MOD, this);              // 动态更新
        eventRegistry.register(EventId.ON_STG_FEED_ITEM_DEL, this);              // 动态删除
        eventRegistry.register(EventId.ON_STG_FEED_COMMENT_ADD, this);         //评论增加
        eventRegistry.register(EventId.ON_STG_FEED_COMMENT_DEL, this);         //评论删除

        root.findViewById(R.id.back).setOnClickListener(this);
        ImageView imageView = (ImageView) root.findViewById(R.id.function);
        imageView.setImageResource(R.drawable.more_horizontal);
        imageView.setOnClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list view is looked up through the activity rather than through the view passed in.
        feedListView = (FeedPageListView) getActivity().findViewById(R.id.moment_listview);
        feedListView.setActivity(getActivity());
        // The header shares the same params; its background view is what opens the photo dialog.
        headerView = new MomentHeaderHolder(getActivity(), params);
        feedListView.addHeaderView(headerView.getHeaderView());
        headerView.getBackgroundView().setOnClickListener(this);

        feedAdapter = new MomentFeedAdapter(getActivity(), feedListView, params);
        feedListView.setFeedAdapter(feedAdapter);

        params.setListeners(this, feedListView);

        SwipeRefreshLayout refreshLayout = ((SwipeRefreshLayout) getView().findViewById(R.id.swipe_container));
        feedListView.setRefreshLayout(refreshLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from index 0 on every resume, including when returning from the camera, album or
        // crop screens.
        feedListView.refresh(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.function:
                // Opens the message list only when a current game exists and
                // ButtonHandler.isBindRole accepts it, then posts ON_STG_MOMENT_NEW_MSG_READ with
                // true.
                GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                if (gameItem != null) {
                    if (ButtonHandler.isBindRole(gameItem, getActivity())) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.startActivity(new Intent(activity, MessageMomentActivity.class));
                            EventCenter.getInstance().postEvent(EventId.ON_STG_MOMENT_NEW_MSG_READ, true);
                        }
                    }
                }
                break;
            case R.id.take_photos:
                // The target file is created before launching, because EXTRA_OUTPUT needs a
                // destination; if no camera app resolves, or the file cannot be created, a toast
                // is shown instead.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    try {
                        cameraFile = BitmapUtils.createImageFile(getContext());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (cameraFile != null && cameraFile.exists()) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                        startActivityForResult(intent, 10011);
                    } else {
                        showToast(getString(R.string.error_image_not_exist));
                    }
                } else {
                    showToast(getString(R.string.msg_no_camera));
                }
                // Dismissed on every path, whether or not the camera was launched.
                photoDialog.dismiss();
                break;
            case R.id.photograph:
                try {
                    // ACTION_GET_CONTENT is tried first, and ACTION_PICK over external images is
                    // the fallback when no activity handles it; both use request 10086, so
                    // onActivityResult treats them the same way.
                    Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
                    albumIntent.setType("image/*");
                    startActivityForResult(albumIntent, 10086);
                } catch (ActivityNotFoundException e) {
                    try {
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(pickIntent, 10086);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                photoDialog.dismiss();
                break;
            case R.id.header_background:
                showPhotoDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void eventProc(EventId id, Object ob) {
        switch (id) {
            case ON_STG_FEED_ITEM_DEL:
                // These checks skip events that arrive before onViewCreated has built the adapter
                // or after the fragment has left its activity.
                if (getActivity() != null && feedAdapter != null) {
                    feedAdapter.removeFeedItem((FeedItem)ob);
                }
                break;
            case ON_STG_FEED_LIKE_MOD:
                if (getActivity() != null && feedAdapter != null) {
                    feedAdapter.updateFeedItem((FeedItem)ob, 2);
                }
                break;
            case ON_STG_FEED_COMMENT_DEL:
            case ON_STG_FEED_COMMENT_ADD:
                if (getActivity() != null && feedAdapter != null) {
                    // Comment events carry a map, and the changed FeedItem sits under its "feed"
                    // key.
                    Map<String, Object> map = (HashMap<String, Object>) ob;
                    feedAdapter.updateFeedItem((FeedItem)map.get("feed"), 3);
                }
                break;
            case ON_STG_FEED_ITEM_MOD:
            case ON_STG_FEED_ITEM_ADD:
                // Additions and edits are applied only when the item's f_userId equals
                // params.ownerUserId, so feeds from other users do not appear on this page.
                FeedItem item = (FeedItem) ob;
                if (item.f_userId == params.ownerUserId && getActivity() != null && feedAdapter != null) {
                    feedAdapter.updateFeedItem(item, 1);
                }
                break;
            default:
                break;
        }
    }

    // 10086: album, 10011: camera, 10000: crop result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; cancelled or failed results are ignored.
        if (resultCode == -1) {
            if (requestCode == 10086) {
                if (data != null) {
                    // The album returns a content Uri, which ImageCropper turns into a file path;
                    // a null path ends the flow here.
                    String photoPath = ImageCropper.getPathFromUri(getContext(), data.getData());
                    if (photoPath != null) {
                        startClipImage(photoPath);
                    }
                }
            } else if (requestCode == 10011) {
                if (cameraFile != null) {
                    startClipImage(cameraFile.getAbsolutePath());
                }
            } else if (requestCode == 10000) {
                // The crop screen returns the path of the cropped file, which then enters
                // compression.
                String resultPath = data.getStringExtra("KEY_CROP_IMAGE_RESULT_PATH");
                if (resultPath != null) {
                    compressPhoto(resultPath);
                }
            }
        }
    }

    private void startClipImage(String photoPath) {
        // The result name is the text after the last '/', for example "/sdcard/DCIM/a.jpg" gives
        // "a.jpg"; with no '/', lastIndexOf returns -1 and the whole string is used.
        String resultName = photoPath.substring(photoPath.lastIndexOf("/") + 1);
        Intent intent = new Intent(getContext(), ClipImageActivity.class);
        intent.putExtra("KEY_CROP_IMAGE_ORIGIN_PATH", photoPath);
        intent.putExtra("KEY_CROP_IMAGE_RESULT_NAME", resultName);
        intent.putExtra("shapeType", 1);
        // The crop result comes back through onActivityResult as request 10000.
        startActivityForResult(intent, 10000);
    }

    private void compressPhoto(String photoPath) {
        // A single-entry list at position 0; the success callback reads only its first result.
        List<CompressImg> compressImgs = new ArrayList<>();
        CompressImg img1 = new CompressImg();
        img1.position = 0;
        img1.srcPath = photoPath;
        compressImgs.add(img1);
        // Compressed output is written under MomentHeaderHolder.filesDirPath, the same directory
        // the fixed background file uses.
        CompressPicManager.getInstance().compressFromTim(compressImgs, MomentHeaderHolder.filesDirPath, new CompressPicManager.OnCompressListener() {
            @Override
            public void onSuccess(List<CompressImg> list) {
                if (list != null && list.size() > 0) {
                    Log.i("MineMomentFragment", "compress photo success.");
                    CompressImg img1 = list.get(0);
                    File file1 = new File(img1.outPath);
                    // Any earlier momentBg.jpg is deleted, and the compressed file is renamed onto
                    // that fixed name, so one background file is kept and later steps use this
                    // path.
                    final File file2 = new File(MomentHeaderHolder.filesDirPath + "/" + "momentBg.jpg");
                    if (file2.exists()) {
                        file2.delete();
                    }
                    file1.renameTo(file2);
                    // Posting through the list view runs the decode and the image update on the UI
                    // thread, whatever thread delivers this callback.
                    feedListView.post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeFile(file2.getAbsolutePath());
                            headerView.getBackgroundView().setImageBitmap(bitmap);
                        }
                    });
                    // The upload starts from the renamed file with the compressed width and
                    // height, while the display update is still queued.
                    requestUploadSign(file2.getAbsolutePath(), img1.width, img1.height);
                }
            }

            @Override
            public void onFailed(List<CompressImg> list, int i, String s) {
                Log.w("MineMomentFragment", "compress photo failed. errorMsg：" + s);
                // On failure, only a log line and a toast are produced; the header keeps its
                // current picture.
                TGTToast.showToast("图片压缩失败", 0);
            }
        });
    }

    private void requestUploadSign(String path, int width, int height) {
        List<UploadFile> uploadFiles = new ArrayList<>();
        UploadFile uploadFile = new UploadFile();
        uploadFile.index = 0;
        uploadFile.filePath = path;
        uploadFile.width = width;
        uploadFile.height = height;
        // The remote path is "/" + userId + "/" + gameId + "/" + hash + ".jpg"; for example,
        // userId 123, gameId 1001 and hash "ab12" give "/123/1001/ab12.jpg".
        uploadFile.destPath = "/" + params.userId + "/" + params.gameId + "/" + BitmapUtils.getFileNameHash(path) + ".jpg";
        uploadFiles.add(uploadFile);
        // On success, returnMsg is handed unchanged to the COSClient constructor, and the signed
        // file list supplies the file to upload.
        CheckSignManager.getInstance().updateListSign(uploadFiles, String.valueOf(params.userId), params.gameId, 1, new CheckSignManager.UpdateSignListener() {
            @Override
            public void Success(List<UploadFile> files, String returnMsg) {
                if (files.size() > 0) {
                    Log.i("MineMomentFragment", "Check sign success");
                    COSClientConfig config = new COSClientConfig();
                    config.setEndPoint(COSEndPoint.COS_GZ);
                    // The last constructor argument joins a class name with the current time in
                    // milliseconds, so it differs on each call.
                    COSClient cosClient = new COSClient(getContext(), returnMsg, config,
                            SubmitMomentActivity.class.getName() + System.currentTimeMillis());
                    // Only the first signed file is uploaded, matching the single file placed in
                    // the list above.
                    uploadToCos(cosClient, files.get(0));
                } else {
                    Log.w("MineMomentFragment", "Check sign failed, uploadFiles empty!");
                }
            }

            @Override
            public void onFailed(String returnMsg) {
                Log.w("MineMomentFragment", "Check sign failed, returnMsg:" + returnMsg);
            }
        });
    }

    private void uploadToCos(COSClient cosClient, final UploadFile uploadFile) {
        // On success, the uploaded resourceUrl is submitted as a SubmitFeedScene on the
        // NetSceneQueue; failures and an out-of-date sign are only logged, with no retry here.
        UploadFileManager.getInstance().upLoadFile(cosClient, uploadFile, 3, new UploadFileManager.OnUploadListener() {
            @Override
            public void uploadSuccess(List<UploadFile> list) {
                if (list != null && list.size() > 0) {
                    UploadFile file = list.get(0);
                    Log.i("MineMomentFragment", "Upload Success, url:" + file.resourceUrl);
                    SubmitFeedScene scene = new SubmitFeedScene(String.valueOf(params.userId),
                            params.gameId, file.resourceUrl);
                    NetSceneQueue.getInstance().enqueue(scene);
                }
            }

            @Override
            public void uploadFailed(List<UploadFile> list, int errorCode, String errorMessage) {
                Log.w("MineMomentFragment", "uploadFailed, errorCode:" + errorCode + ", errorMsg:" + errorMessage);
            }

            @Override
            public void signOutOfDate(List<UploadFile> list, List<UploadFile> list1) {
                Log.w("MineMomentFragment", "signOutOfDate!");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases what onCreateView and onViewCreated set up: event registrations, the list view
        // and the header's own event registrations.
        eventRegistry.unregisterAll();
        if (feedListView != null) {
            feedListView.release();
        }

        if (headerView != null) {
            headerView.unregisterEvents();
        }
    }

    private void showPhotoDialog() {
        // The dialog view is inflated once, and this fragment handles both of its buttons in
        // onClick.
        if (photoDialog == null) {
            photoDialog = new Dialog(getContext(), R.style.loading_dialog);
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_moment_header, null);
            dialogView.findViewById(R.id.take_photos).setOnClickListener(this);
            dialogView.findViewById(R.id.photograph).setOnClickListener(this);
            photoDialog.setContentView(dialogView);
            photoDialog.setCancelable(true);
        }
        photoDialog.show();
    }
}
