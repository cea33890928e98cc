package com.tencent.gamehelper.manager;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.COSClient;
import com.tencent.gamehelper.model.UploadFile;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads files to the cloud store through a COSClient, one after another on a background thread,
 * each under its destPath with the bucket and signature CheckSignManager got for it. An uploaded
 * file gets its address from the answer's data "url". The listener hears on the main thread: all
 * files uploaded, an upload failed, or a signature ran out before its file went up (then the
 * files still to go and those already uploaded are handed back, so that fresh signatures can be
 * fetched and the upload resumed).
 */
public class UploadFileManager {
    private static volatile UploadFileManager sInstance = null;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface OnUploadListener {
        /** Every file is up; the list is in the files' index order. */
        void uploadSuccess(List<UploadFile> uploadFileList);

        /** A file could not be uploaded: the files not uploaded, an error code and message. */
        void uploadFailed(List<UploadFile> uploadFileList, int status, String errorMsg);

        /** Signatures ran out: the files still to upload, and those already uploaded. */
        void signOutOfDate(List<UploadFile> retryList, List<UploadFile> uploadedList);
    }

    public static UploadFileManager getInstance() {
        if (sInstance == null) {
            synchronized (UploadFileManager.class) {
                if (sInstance == null)
                    sInstance = new UploadFileManager();
            }
        }
        return sInstance;
    }

    public void upLoadFile(COSClient client, UploadFile file, int type, OnUploadListener listener) {
        List<UploadFile> files = new ArrayList<UploadFile>();
        files.add(file);
        upLoadFileList(client, files, type, 1, listener);
    }

    public void upLoadFileList(COSClient client, List<UploadFile> files, int type, int total, OnUploadListener listener) {
        upLoadFileList(client, files, new ArrayList<UploadFile>(), type, total, listener);
    }

    /**
     * Uploads the files after those already uploaded; success comes once total files are up.
     */
    public void upLoadFileList(final COSClient client, List<UploadFile> files, List<UploadFile> uploaded,
                               int type, final int total, final OnUploadListener listener) {
        final List<UploadFile> toGo = new ArrayList<UploadFile>(files);
        final List<UploadFile> done = new ArrayList<UploadFile>(uploaded);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                while (!toGo.isEmpty()) {
                    UploadFile file = toGo.get(0);
                    if (file.expired > 0 && file.expired <= System.currentTimeMillis() / 1000) {
                        report(listener, 1, toGo, done, 0, null);
                        return;
                    }
                    try {
                        JSONObject answer = client.putObject(file.bucket, file.destPath, file.filePath, file.sign);
                        JSONObject data = answer.optJSONObject("data");
                        file.resourceUrl = data == null ? "" : data.optString("url");
                    } catch (IOException e) {
                        report(listener, 2, toGo, done, -1, e.getMessage());
                        return;
                    }
                    toGo.remove(0);
                    done.add(file);
                }
                if (done.size() >= total) {
                    Collections.sort(done, new Comparator<UploadFile>() {
                        @Override
                        public int compare(UploadFile lhs, UploadFile rhs) {
                            return lhs.index - rhs.index;
                        }
                    });
                    report(listener, 0, toGo, done, 0, null);
                } else {
                    report(listener, 2, toGo, done, -2, "上传文件数量不足");
                }
            }
        });
    }

    /** what: 0 success, 1 signatures out of date, 2 failed. */
    private void report(final OnUploadListener listener, final int what, final List<UploadFile> toGo,
                        final List<UploadFile> done, final int status, final String msg) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) {
                    listener.uploadSuccess(done);
                } else if (what == 1) {
                    listener.signOutOfDate(toGo, done);
                } else {
                    listener.uploadFailed(toGo, status, msg);
                }
            }
        });
    }
}
