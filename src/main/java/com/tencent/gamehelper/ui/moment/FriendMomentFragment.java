/*
 * Shows the friends' feed with a header whose background picture the user can replace, and toggles
 * an empty-list placeholder inside that header. Setup follows the feed pattern: the host sets the
 * FeedPageState before onViewCreated, which shares it with the header, the
 * FriendStateListController adapter and the list, along with refresh and empty-state listeners.
 * Replacing the background runs as a chain: tapping the header opens a dialog, the camera or
 * gallery result comes back to onActivityResult, the picture is cropped in ClipImageActivity, then
 * compressed into momentBg.jpg and shown. The chain continues with a signature request, an upload
 * to COS and submission of the resulting URL through SubmitFeedScene. Storage events update the
 * list and switch the placeholder on or off.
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
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.tencent.gamehelper.ui.moment.feed.FeedPageListView;
import com.tencent.gamehelper.ui.moment.listener.MomentCallback;
import com.tencent.gamehelper.ui.moment.listener.RefreshListener;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerlistview.EmptyStateListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.danmaku.util.ButtonHandler;

/**
 * desc:好友动态列表的内容Fragment
 */
public class FriendMomentFragment extends BaseContentFragment implements View.OnClickListener,EventListener,MomentCallback {

    private MomentHeaderHolder momentHeader;    //header部分
    private FeedPageListView feedListView;    //滑动内容
    private FriendStateListController friendFeedAdapter;    //适配器
    private FeedPageState momentPresenter;    //当前滑动的数据session

    private EventCenter2 eventCenter;

    /**
     * Built on first use by showHeaderDialog and reused afterwards; the take_photos and photograph
     * branches of onClick dismiss it, so they depend on it already existing.
     */
    private Dialog photoDialog = null;
    /**
     * Kept as a field because the camera writes into this file and onActivityResult needs its path
     * after the camera app returns.
     */
    private File cameraPhotoFile = null;

    public void setMomentPresenter(FeedPageState momentPresenter){
        this.momentPresenter = momentPresenter;
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_moment_mine, null);
        SkinManager.getInstance().applyDrawable(rootView.findViewById(R.id.moment_title_bar), "moment_base_title_bar_drawable_bg");
        SwipeRefreshLayout contentSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
        SkinManager.getInstance().applyRefreshColor(contentSwipeRefreshLayout);

        eventCenter = new EventCenter2();
        eventCenter.register(EventId.ON_STG_FEED_LIKE_MOD, this);
        eventCenter.register(EventId.ON_STG_FEED_ITEM_ADD, this);
        eventCenter.register(EventId.ON_STG_FEED_ITEM_MOD, this);
        eventCenter.register(EventId.ON_STG_FEED_ITEM_DEL, this);
        eventCenter.register(EventId.ON_STG_FEED_COMMENT_ADD, this);
        eventCenter.register(EventId.ON_STG_FEED_COMMENT_DEL, this);

        rootView.findViewById(R.id.back).setOnClickListener(this);
        // The function button and the placeholder's empty_btn share one branch in onClick that
        // opens the post editor.
        rootView.findViewById(R.id.function).setOnClickListener(this);

        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.feed_friend_title));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        feedListView = (FeedPageListView)getActivity().findViewById(R.id.moment_listview);
        feedListView.setActivity(getActivity());
        //加入头部
        momentHeader = new MomentHeaderHolder(getActivity(), momentPresenter);
        feedListView.addHeaderView(momentHeader.getHeaderView());
        // Tapping the header background reaches onClick as header_background and opens the photo
        // source dialog.
        momentHeader.getBackgroundView().setOnClickListener(this);

        SwipeRefreshLayout contentSwipeRefreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_container);
        friendFeedAdapter = new FriendStateListController(getActivity(), feedListView, momentPresenter);
        feedListView.setRefreshLayout(contentSwipeRefreshLayout);
        feedListView.setEmptyStateListener(emptyStateListener);
        feedListView.setRefreshListener(refreshListener);
        feedListView.setFeedAdapter(friendFeedAdapter);
        // The presenter gets this fragment and the list as callbacks only after the adapter and
        // listeners are attached.
        momentPresenter.setListeners(this, feedListView);
    }

    @Override
    public void onResume() {
        super.onResume();
        feedListView.refresh(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.function:
            case R.id.empty_btn:
                // With no current game the click does nothing; otherwise the editor opens only
                // when ButtonHandler.isBindRole returns true for that game.
                GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
                if (item == null) {
                    return;
                }
                boolean isBindRole = ButtonHandler.isBindRole(item, getActivity());
                if (isBindRole) {
                    Intent intent = new Intent(getActivity(), SubmitMomentActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.take_photos:
                // resolveActivity confirms some app can take pictures before a file is created;
                // the file goes in as EXTRA_OUTPUT so the full-size photo is written there, and
                // the result comes back under request code 10011.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    try {
                        cameraPhotoFile = BitmapUtils.createImageFile(getContext());
                    } catch (IOException ex) {
                        // An IOException is only logged; the existence check below then decides
                        // whether the camera is started.
                        ex.printStackTrace();
                    }
                    if (cameraPhotoFile != null && cameraPhotoFile.exists()) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraPhotoFile));
                        startActivityForResult(intent, 10011);
                    } else {
                        showToast(getString(R.string.error_image_not_exist));
                    }
                } else {
                    showToast(getString(R.string.msg_no_camera));
                }
                // The dialog closes whether or not the camera was launched.
                photoDialog.dismiss();
                break;
            case R.id.photograph:
                try {
                    // ACTION_GET_CONTENT is tried first, and if no app handles it, ACTION_PICK on
                    // external images is tried; both report back under request code 10086.
                    intent = new Intent(Intent.ACTION_GET_CONTENT,null);
                    intent.setType("image/*");
                    startActivityForResult(intent, 10086);
                } catch (ActivityNotFoundException ex) {
                    try{
                        intent = new Intent(Intent.ACTION_PICK,null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 10086);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                photoDialog.dismiss();
                break;
            case R.id.header_background:
                showHeaderDialog();
                break;
        }
    }

    @Override
    public void eventProc(EventId id, final Object data) {
        switch (id) {
            //点赞
            case ON_STG_FEED_LIKE_MOD:
                // Events can arrive while detached or before the adapter exists; those are
                // ignored.
                if (getActivity() == null || friendFeedAdapter == null) {
                    return;
                }
                FeedItem likeFeed = (FeedItem)data;
                // Kind 2 is what this class passes for likes, 3 for comments and 1 for added or
                // changed posts.
                friendFeedAdapter.updateFeedItem(likeFeed, 2);
                break;
            //评论
            case ON_STG_FEED_COMMENT_ADD:
            case ON_STG_FEED_COMMENT_DEL:
                if (getActivity() == null || friendFeedAdapter == null) {
                    return;
                }
                // Comment events carry a map whose "feed" entry is the affected FeedItem.
                Map<String, Object> map = (HashMap<String, Object>)data;
                FeedItem commentFeed = (FeedItem)map.get("feed");
                friendFeedAdapter.updateFeedItem(commentFeed, 3);
                break;
            //新增后继续执行修改的处理
            case ON_STG_FEED_ITEM_ADD:
                // A new post means the list is no longer empty; runOnUiThread moves the
                // placeholder change onto the main thread when the event comes from another
                // thread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyStateListener.onEmptyChanged(false);
                        }
                    });
                }
            // There is no break above, so an added post falls through to here and is merged like a
            // changed one with kind 1.
            case ON_STG_FEED_ITEM_MOD:
                FeedItem adapterFeed = (FeedItem)data;
                if (getActivity() != null && friendFeedAdapter != null) {
                    friendFeedAdapter.updateFeedItem(adapterFeed, 1);
                }
                break;
            //删除
            case ON_STG_FEED_ITEM_DEL:
                if (getActivity() == null || friendFeedAdapter == null) {
                    return;
                }
                // removeFeedItem reports whether anything was removed; only a real removal can
                // switch the placeholder on.
                boolean isDeleteSuccess = friendFeedAdapter.removeFeedItem((FeedItem)data);
                // A count of 1 or less after a successful delete is treated as an empty list and
                // shows the placeholder.
                if (isDeleteSuccess && friendFeedAdapter.getCount() <= 1) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyStateListener.onEmptyChanged(true);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results are ignored; 10086 (gallery) and 10011 (camera) both lead to cropping,
        // whose result returns as 10000 and goes on to compression.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10086) {
                if (null != data) {
                    // The gallery returns a content URI, which is turned into a file path; when no
                    // path can be resolved the chain stops here.
                    String filePath = ImageCropper.getPathFromUri(getContext(), data.getData());
                    if (null != filePath) {
                        startImageClip(filePath);
                    }
                }
            }
            else if (requestCode == 10011) {
                if (cameraPhotoFile != null) {
                    // The camera result intent is not read, because the photo was written straight
                    // into cameraPhotoFile.
                    startImageClip(cameraPhotoFile.getAbsolutePath());
                }
            }
            else if (requestCode == 10000) {
                // ClipImageActivity returns the cropped file's path in this extra; a missing path
                // ends the chain.
                String filePath = data.getStringExtra("KEY_CROP_IMAGE_RESULT_PATH");
                if (filePath != null) {
                    compressBackground(filePath);
                }
            }
        }
    }

    private void startImageClip(String filePath) {
        // Takes the text after the last slash, so "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path with
        // no slash is kept whole because lastIndexOf returns -1 and adding 1 gives 0.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

        Intent intent = new Intent(getContext(), ClipImageActivity.class);
        intent.putExtra("KEY_CROP_IMAGE_ORIGIN_PATH", filePath);
        intent.putExtra("KEY_CROP_IMAGE_RESULT_NAME", fileName);
        intent.putExtra("shapeType", 1);
        // The crop result returns under request code 10000, handled in onActivityResult.
        startActivityForResult(intent, 10000);
    }

    /**
     * Wraps the single cropped file as a one-item list at position 0 and compresses it into
     * MomentHeaderHolder.filesDirPath.
     */
    private void compressBackground(String filePath) {
        List<CompressImg> compressImgs = new ArrayList<CompressImg>();
        CompressImg compressImg = new CompressImg();
        compressImg.position = 0;
        compressImg.srcPath = filePath;
        compressImgs.add(compressImg);
        CompressPicManager.getInstance().compressFromTim(compressImgs, MomentHeaderHolder.filesDirPath,
                new CompressPicManager.OnCompressListener() {
            @Override
            public void onSuccess(List<CompressImg> images) {
                if(images != null && images.size() > 0) {
                    Log.i("FriendMomentFragment", "compress photo success.");
                    CompressImg compressImg = images.get(0);
                    final File newFile = new File(compressImg.outPath);
                    // The compressed file is moved onto the fixed name momentBg.jpg, and any
                    // earlier file there is deleted first so the new one replaces it.
                    final File targetFile = new File(MomentHeaderHolder.filesDirPath + "/momentBg.jpg");
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    newFile.renameTo(targetFile);
                    // post runs the decode and setImageBitmap on the UI thread, since views must
                    // be touched there.
                    feedListView.post(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeFile(targetFile.getAbsolutePath());
                            momentHeader.getBackgroundView().setImageBitmap(bitmap);
                        }
                    });
                    // The upload continues with the width and height the compressor reported for
                    // the output.
                    uploadBackgroundSign(targetFile.getAbsolutePath(),
                            compressImg.width, compressImg.height);
                }
            }

            @Override
            public void onFailed(List<CompressImg> images, int errorCode, String errorMsg) {
                Log.w("FriendMomentFragment", "compress photo failed. errorMsg：" + errorMsg);
                TGTToast.showToast("图片压缩失败", 0);
            }
        });
    }

    private void uploadBackgroundSign(String filePath, int width, int height) {
        List<UploadFile> uploadFiles = new ArrayList<>();
        UploadFile uploadFile = new UploadFile();
        uploadFile.index = 0;
        uploadFile.filePath = filePath;
        uploadFile.width = width;
        uploadFile.height = height;
        // The remote path is built from user, game and file hash, so user 42 in game 7 gives
        // "/42/7/<hash>.jpg".
        uploadFile.destPath = "/" + momentPresenter.userId + "/" + momentPresenter.gameId + "/"
                + BitmapUtils.getFileHash(filePath) + ".jpg";
        uploadFiles.add(uploadFile);
        // On success a COS client is built with the returned signature and the COS_GZ endpoint,
        // and the first file is uploaded; an empty list or a failed signature request is only
        // logged.
        CheckSignManager.getInstance().updateListSign(uploadFiles, String.valueOf(momentPresenter.userId),
                momentPresenter.gameId, 1, new CheckSignManager.UpdateSignListener() {
            @Override
            public void Success(List<UploadFile> uploadFiles, String sign) {
                if(uploadFiles.size() > 0) {
                    Log.i("FriendMomentFragment", "Check sign success");
                    COSClientConfig config = new COSClientConfig();
                    config.setEndPoint(COSEndPoint.COS_GZ);
                    COSClient cos = new COSClient(FriendMomentFragment.this.getContext(), sign, config,
                            SubmitMomentActivity.class.getName() + System.currentTimeMillis());
                    uploadBackgroundFile(cos, uploadFiles.get(0));
                } else {
                    Log.w("FriendMomentFragment", "Check sign failed, uploadFiles empty!");
                }
            }

            @Override
            public void onFailed(String returnMsg) {
                Log.w("FriendMomentFragment", "Check sign failed, returnMsg:" + returnMsg);
            }
        });
    }

    private void uploadBackgroundFile(COSClient clent, UploadFile uploadFile) {
        // On success the first uploaded file's resourceUrl is queued in a SubmitFeedScene on
        // NetSceneQueue; upload failures and expired signatures are only logged.
        UploadFileManager.getInstance().upLoadFile(clent, uploadFile, 3, new UploadFileManager.OnUploadListener() {

            @Override
            public void uploadSuccess(List<UploadFile> uploadedImgList) {
                if (uploadedImgList != null && uploadedImgList.size() > 0) {
                    UploadFile uploadFile = uploadedImgList.get(0);
                    Log.i("FriendMomentFragment", "Upload Success, url:" + uploadFile.resourceUrl);
                    SubmitFeedScene submitFeedScene = new SubmitFeedScene(String.valueOf(momentPresenter.userId), momentPresenter.gameId,
                            uploadFile.resourceUrl);
                    NetSceneQueue.getInstance().addScene(submitFeedScene);
                }
            }

            @Override
            public void uploadFailed(List<UploadFile> imgList, int errorCode, String errorMsg) {
                Log.w("FriendMomentFragment", "uploadFailed, errorCode:" + errorCode + ", errorMsg:" + errorMsg);
            }

            @Override
            public void signOutOfDate(final List<UploadFile> retryList, final List<UploadFile> newSignList) {
                Log.w("FriendMomentFragment", "signOutOfDate!");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Done after super so that no storage event reaches the adapter once the view is gone.
        eventCenter.unregisterAll();
        if (feedListView != null) {
            feedListView.release();
        }
        if (momentHeader != null) {
            momentHeader.unregisterEvents();
        }
    }

    private void showHeaderDialog() {
        // Built once with both source buttons routed to this fragment's onClick, then reused on
        // later taps.
        if (photoDialog == null) {
            photoDialog = new Dialog(getContext(), R.style.loading_dialog);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_moment_header, null);
            view.findViewById(R.id.take_photos).setOnClickListener(this);
            view.findViewById(R.id.photograph).setOnClickListener(this);
            photoDialog.setContentView(view);
            photoDialog.setCancelable(true);
        }
        photoDialog.show();
    }

    private RefreshListener refreshListener = new RefreshListener() {

        @Override
        public void onRefresh() {
            // Pull-to-refresh goes out as ON_FEED_PAGE_REFRESH on the global EventCenter
            // singleton, not on this fragment's own EventCenter2.
            EventCenter.getInstance().postEvent(EventId.ON_FEED_PAGE_REFRESH, (Object) null);
        }
    };

    private EmptyStateListener emptyStateListener = new EmptyStateListener() {

        @Override
        public void onEmptyChanged(boolean isEmpty) {
            // The layout_empty view doubles as a flag: the placeholder is added only when it is
            // absent and the list is empty, and cleared only when it is present and the list has
            // items, so repeated calls never stack placeholders.
            ViewGroup headerEmptyContainer = (ViewGroup)momentHeader.getHeaderView().findViewById(R.id.empty);
            if (getActivity() == null) {
                return;
            }
            if (momentHeader.getHeaderView().findViewById(R.id.layout_empty) == null && isEmpty) {
                View empty = LayoutInflater.from(getActivity()).inflate(R.layout.moment_list_empty, null);
                // The placeholder fills the space left below the header minus 30dp; with a 1800px
                // view, a 600px header and 30dp equal to 90px, it gets 1110px.
                int height = getView().getHeight() - momentHeader.getHeaderView().getHeight() - ImageOptions.dip2px(getContext(), 30);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                empty.setLayoutParams(params);
                empty.findViewById(R.id.empty_btn).setOnClickListener(FriendMomentFragment.this);
                headerEmptyContainer.addView(empty);
            } else if (momentHeader.getHeaderView().findViewById(R.id.layout_empty) != null && !isEmpty) {
                headerEmptyContainer.removeAllViews();
            }
        }
    };
}
