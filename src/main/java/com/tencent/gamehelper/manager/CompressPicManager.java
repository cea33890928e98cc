/*
 * Compresses a batch of images into an output folder in up to three stages, each run as tasks on
 * one shared cached thread pool and joined by counting callbacks. compressFromTim sniffs each
 * file's bytes, and files found to be PNG are first converted to JPG in a "png/" subfolder, with
 * their srcPath switched to the new file. Every image is then compressed through TIMImageUploader,
 * and any image left without an outPath is retried with the native Jpeg encoder. Each stage adds
 * its results to a list through addAndCheckAll, so only the callback that completes the count
 * starts the next stage or calls the OnCompressListener. The listener receives results sorted by
 * position.
 */
package com.tencent.gamehelper.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.TIMImageUploader;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.model.CompressImg;
import com.tencent.gamehelper.model.PNGFile;
import com.tencent.gamehelper.utils.BitmapUtil;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.utils.CommonUtils;
import com.tencent.gamehelper.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ni.Jpeg;

/**
 * 图片压缩管理器
 **/
public class CompressPicManager {

    /**
     * Set once by getInstance; volatile so a thread that reads it outside the lock sees a fully
     * constructed manager.
     */
    private static volatile CompressPicManager instance;
    /**
     * A cached pool gives each clear, conversion and compression task a thread when none is idle,
     * so all images of a stage run concurrently and every stage callback fires on one of these
     * threads.
     */
    private Executor taskExecutor;
    /**
     * png临时目录的最大值，超出会被清空
     */
    private static long PNG_DIR_DELETE_SIZE = 20 * 1024 * 1024;//20M

    /**
     * jpg临时目录的最大值，超出会被清空
     */
    private static long JPG_DIR_DELETE_SIZE = 5 * 1024 * 1024;//5M

    /**
     * Double-checked locking: the outer check keeps later calls lock-free, and the inner check
     * stops two racing first callers from each creating an instance.
     */
    public static CompressPicManager getInstance() {
        if (instance == null) {
            synchronized (CompressPicManager.class) {
                if (instance == null) {
                    instance = new CompressPicManager();
                }
            }
        }
        return instance;
    }

    private CompressPicManager() {
        taskExecutor = Executors.newCachedThreadPool();
    }

    /**
     * Orders by ascending position so that a result list, which is filled in completion order, can
     * be put back into input order before it reaches the listener; equal positions compare as 0.
     */
    private class CompressImgComparator implements Comparator<CompressImg> {

        @Override
        public int compare(CompressImg lhs, CompressImg rhs) {
            if (lhs.position < rhs.position) {
                return -1;
            } else if (lhs.position > rhs.position) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * 查找图片列表中，需要从png转jpg的图片
     *
     * @param compress
     * @param outpath
     * @return
     */
    private List<PNGFile> findPNGList(List<CompressImg> compress, String outpath) {
        // Builds one PNGFile for each entry whose content is sniffed as "png", recording the
        // source path, the target outpath + base name + ".jpg", the limit 2000 later passed to the
        // converter as maxLineLength, and the index i so the result can be written back into the
        // same CompressImg. Null entries and missing files produce nothing. A null or empty list
        // returns an empty list.
        List<PNGFile> pngFileList = new ArrayList<PNGFile>();
        if (compress != null) {
            for (int i = 0; i < compress.size(); i++) {
                CompressImg img = compress.get(i);
                if (img != null) {
                    String srcPicPath = img.srcPath;
                    File srcPicFile = new File(srcPicPath);
                    String srcPic_BaseName = BitmapUtils.getBaseName(srcPicFile);
                    // Fallback base name is the text before the last dot, e.g. "shot.final.png"
                    // gives "shot.final"; a name with no dot, or whose only dot is at index 0 such
                    // as ".cache", is kept whole.
                    if (srcPic_BaseName == null || TextUtils.isEmpty(srcPic_BaseName)) {//无法获取srcPicFile的BaseName，从srcPicFile的全名中获取
                        int lastPointIndex = srcPicFile.getName().lastIndexOf(".");
                        if (lastPointIndex > 0) {//有后缀名，切掉后缀名
                            srcPic_BaseName = srcPicFile.getName().substring(0, srcPicFile.getName().lastIndexOf("."));
                        } else {//无后缀名，取全名
                            srcPic_BaseName = srcPicFile.getName();
                        }
                    }
                    try {
                        // The type comes from the file's bytes, not its extension, so a PNG named
                        // "a.jpg" is converted while a JPG named "b.png" is not.
                        String picSuffix = CommonUtils.getImageSuffix(new FileInputStream(srcPicFile));
                        if (picSuffix != null && TextUtils.equals(picSuffix, "png")) {
                            File outDir = new File(outpath);
                            if (!outDir.exists()) {
                                // The folder is only created once a PNG is found. outpath must end
                                // with "/" because the target is built by plain concatenation,
                                // which compressFromTim ensures.
                                outDir.mkdirs();
                            }
                            // Two PNGs with the same base name in different folders map to the
                            // same target path here.
                            String outPngPath = outpath + srcPic_BaseName + ".jpg";
                            PNGFile pngFile = new PNGFile(srcPicPath, outPngPath, 2000, i);
                            pngFileList.add(pngFile);
                        }
                    } catch (FileNotFoundException e) {
                        // A missing source file is only logged; the entry is left out of the PNG
                        // list and reaches later stages with its original path.
                        e.printStackTrace();
                    }
                }
            }
        }
        return pngFileList;
    }

    /**
     * 压缩图片策略
     *
     * @param compressImgList
     * @param outPath
     * @param listener
     */
    public void compressFromTim(final List<CompressImg> compressImgList, final String outPath, final OnCompressListener listener) {
        // A null or empty list fails at once with code 2, and a null outPath with code 3, both on
        // the calling thread. Otherwise this method only submits work, and every later listener
        // call comes from a pool thread.
        if (compressImgList != null && compressImgList.size() > 0) {
            if (outPath == null) {
                LogUtil.logInfo("ABC", "存储文件夹路径为空");
                listener.onFailed(compressImgList, 3, "存储文件夹路径为空");
            } else {
                String outputPath = null;
                // Derives the staging folder: "/sdcard/out" and "/sdcard/out/" both become
                // "/sdcard/out/png/".
                if (outPath.lastIndexOf("/") == (outPath.length() - 1)) {//表示地址结尾是/
                    outputPath = outPath + "png/";
                } else {
                    outputPath = outPath + "/png/";
                }
                final List<PNGFile> pngFileList = findPNGList(compressImgList, outputPath);
                // When PNGs exist, the staging folder is cleared first, and conversion starts from
                // the clear task's callback, so deletion has finished before any new JPG is
                // written there.
                if (pngFileList.size() > 0) {//有png图片
                    FileClearTask clearTask = new FileClearTask(outputPath, new OnFileDeleteListener() {
                        // Both outcomes continue identically, so a failed delete does not stop
                        // conversion.
                        @Override
                        public void onSuccess() {
                            //线程池中，开始处理每个png文件
                            png2jpg(pngFileList, compressImgList, outPath, listener);
                        }

                        @Override
                        public void onFailed() {
                            //线程池中，开始处理每个png文件
                            png2jpg(pngFileList, compressImgList, outPath, listener);
                        }
                    });
                    taskExecutor.execute(clearTask);
                } else {//表示无png格式图片
                    // With no PNG, conversion is skipped and the batch goes straight to clearing
                    // outPath and compressing.
                    compressJPGPics(compressImgList, outPath, listener);
                }
            }
        } else {
            LogUtil.logInfo("ABC", "图片地址为空");
            listener.onFailed(compressImgList, 2, "图片地址为空！");
        }
    }

    /**
     * 把png转jpg
     *
     * @param pngFileList    存放png图片的list
     * @param compressImgList 存放所有图片的list
     * @param outPath        输出文件地址
     * @param listener       压缩回调
     */
    private void png2jpg(final List<PNGFile> pngFileList, final List<CompressImg> compressImgList, final String outPath, final OnCompressListener listener) {
        // Completion counter for this conversion batch. Each callback adds one entry (the JPG path
        // on success, "" on failure), and the callback whose add brings the size to
        // pngFileList.size() starts compressJPGPics with the updated compressImgList.
        final List<String> translationSuccessList = new ArrayList<String>();
        for (PNGFile pngFile : pngFileList) {
            // One task per PNG, all submitted in this loop, so conversions run in parallel and
            // finish in any order.
            PNG2JPGTask png2JPGTask = new PNG2JPGTask(pngFile.srcPath, pngFile.outPath, pngFile.maxLineLength, new OnJPGTranslateListener() {
                //转换成功后
                @Override
                public void onSuccess(String srcPngPath, String outPngPath) {
                    // Index 0 of the returned array is the width and index 1 is the height, as the
                    // log below labels them.
                    int[] srcSize = BitmapUtil.getImageSize(outPngPath);
                    LogUtil.logInfo("ABC", "SuccessPNGScrPath=" + srcPngPath + "; SuccessPNGOutPath=" + outPngPath);
                    LogUtil.logInfo("ABC", "S2JPGWidth=" + srcSize[0] + "; S2JPGHeight=" + srcSize[1]);
                    File srcPngFile = new File(srcPngPath);
                    File outPngFile = new File(outPngPath);
                    // Sizes are divided as longs before the cast to double, so 2,500,000 bytes
                    // logs "2.0M", 1,500 bytes logs "1.0K", and anything up to 1000 bytes logs
                    // "0.0B".
                    LogUtil.logInfo("ABC", "2JPGsrcSize="
                            + (srcPngFile.length() > 1000000L ? (double) (srcPngFile.length() / 1000L / 1000L) + "M"
                            : srcPngFile.length() > 1000L ? (double) (srcPngFile.length() / 1000L) + "K"
                            : 0.0 + "B")
                            + "; 2JPGoutSize="
                            + (outPngFile.length() > 1000000L ? (double) (outPngFile.length() / 1000L / 1000L) + "M"
                            : outPngFile.length() > 1000L ? (double) (outPngFile.length() / 1000L) + "K"
                            : 0.0 + "B"));
                    // position is the index in the original list, and findPNGList only recorded
                    // non-null entries, so this returns the image the PNG came from.
                    CompressImg compressPng = compressImgList.get(pngFile.position);
                    if (compressPng != null) {
                        // Points the image at the converted JPG so that the later stages read the
                        // JPG instead of the PNG.
                        compressPng.srcPath = outPngPath;
                        boolean allDone = addAndCheckAll(translationSuccessList, outPngPath, pngFileList.size());
                        if (allDone) {//表示全部png处理完成
                            compressJPGPics(compressImgList, outPath, listener);
                        }
                    }
                }

                @Override
                public void onFailed(String srcPngPath) {
                    int[] srcSize = BitmapUtil.getImageSize(srcPngPath);
                    LogUtil.logInfo("ABC", "FailedPNGScrPath=" + srcPngPath);
                    LogUtil.logInfo("ABC", "F2JPGWidth=" + srcSize[0] + "; F2JPGHeight=" + srcSize[1]);
                    File srcPngFile = new File(srcPngPath);
                    LogUtil.logInfo("ABC", "Fail2JPGSrcSize="
                            + (srcPngFile.length() > 1000000L ? (double) (srcPngFile.length() / 1000L / 1000L) + "M"
                            : srcPngFile.length() > 1000L ? (double) (srcPngFile.length() / 1000L) + "K"
                            : 0.0 + "B"));
                    // A failed conversion still counts toward completion; that image keeps its PNG
                    // srcPath for the TIM stage.
                    boolean allDone = addAndCheckAll(translationSuccessList, "", pngFileList.size());
                    if (allDone) {//表示全部png处理完成
                        compressJPGPics(compressImgList, outPath, listener);
                    }

                }
            });
            taskExecutor.execute(png2JPGTask);
        }
    }

    /**
     * 清理输出文件夹后，压缩图片列表
     *
     * @param compressImgList 存放所有图片的list
     * @param outPath        输出文件地址
     * @param listener       压缩回调
     */
    private void compressJPGPics(List<CompressImg> compressImgList, String outPath, OnCompressListener listener) {
        // Clears outPath with a FileClearTask and then starts the TIM stage whatever the delete
        // outcome. An empty list skips both and reports code 2 if a listener was given.
        if (compressImgList.size() > 0) {
            //清理输出文件夹，完成后开始压缩
            final List<CompressImg> compressImgList2 = compressImgList;
            final String outPath2 = outPath;
            final OnCompressListener listener2 = listener;

            // The "png/" staging folder is one of the entries listed in outPath. File.delete
            // returns false for a folder that still holds files, which lands in onFailed, but both
            // callbacks continue the same way.
            FileClearTask clearTask = new FileClearTask(outPath, new OnFileDeleteListener() {
                @Override
                public void onSuccess() {//删除成功
                    compressFromTimWithoutPNG(compressImgList2, outPath2, listener2);
                }

                @Override
                public void onFailed() {//删除失败
                    compressFromTimWithoutPNG(compressImgList2, outPath2, listener2);
                }
            });
            taskExecutor.execute(clearTask);
        } else {
            if (listener != null) {
                listener.onFailed(compressImgList, 2, "压缩图片为空");
            }
        }

    }

    /**
     * 使用TIM压缩图片，压缩失败的图片再使用jpeg压缩
     *
     * @param outPath        输出文件地址
     * @param compressImgList 批量压缩文件列表
     * @param listener       回调监听函数
     */
    public void compressFromTimWithoutPNG(List<CompressImg> compressImgList, final String outPath, final OnCompressListener listener) {
        // Receives every image exactly once, from either callback. Its size reaching the count of
        // non-null input images marks the end of the TIM stage.
        final List<CompressImg> resultCompressList = new ArrayList<CompressImg>();
        // Null entries get no task and are left out of the expected count; for [a, null, b] the
        // stage ends after two callbacks. If every entry is null, no task runs and the listener is
        // never called.
        int nonNullCount = 0;
        for (CompressImg img : compressImgList) {
            if (img != null) {
                nonNullCount++;
            }
        }
        final int expectedSize = nonNullCount;
        for (int i = 0; i < compressImgList.size(); i++) {
            final CompressImg compressImg = compressImgList.get(i);
            if (compressImg != null) {
                String srcPath = compressImg.srcPath;
                // TIMCompressTask writes the output file inside the outPath directory.
                TIMCompressTask compressTask = new TIMCompressTask(srcPath, outPath, new OnTimTaskListener() {
                    @Override
                    public void onSuccess(String src, String out) {
                        // Stores the written path and the dimensions read back from the output
                        // file, so onSuccess receivers see the compressed size rather than the
                        // source size.
                        compressImg.outPath = out;
                        int[] outSize = BitmapUtil.getImageSize(out);
                        compressImg.width = outSize[0];
                        compressImg.height = outSize[1];
                        // The add happens before logging so the check covers this image; only the
                        // thread whose add completes the count runs the block below.
                        boolean allDone = addAndCheckAll(resultCompressList, compressImg, expectedSize);
                        LogUtil.logInfo("ABC", "SuccessCompressSrcPath=" + src + "; SuccessCompressOutPath=" + out);
                        LogUtil.logInfo("ABC", "SCompressWidth=" + outSize[0] + "; SCompressHeight=" + outSize[1]);
                        File srcFile = new File(src);
                        File outFile = new File(out);
                        LogUtil.logInfo("ABC", "CompressSrcSize="
                                + (srcFile.length() > 1000000L ? (double) (srcFile.length() / 1000L / 1000L) + "M"
                                : srcFile.length() > 1000L ? (double) (srcFile.length() / 1000L) + "K"
                                : 0.0 + "B")
                                + "; CompressOutSize="
                                + (outFile.length() > 1000000L ? (double) (outFile.length() / 1000L / 1000L) + "M"
                                : outFile.length() > 1000L ? (double) (outFile.length() / 1000L) + "K"
                                : 0.0 + "B"));
                        if (allDone) {
                            //按照position从小到大排序
                            Collections.sort(resultCompressList, new CompressImgComparator());
                            if (listener != null) {
                                // A TIM failure never sets outPath, so an image counts as
                                // unfinished here when its outPath is null or empty.
                                boolean result = true;
                                for (CompressImg img : resultCompressList) {
                                    if (img.outPath == null || TextUtils.isEmpty(img.outPath)) {
                                        result = false;
                                        break;
                                    }
                                }
                                if (result) {
                                    LogUtil.logInfo("ABC", "压缩成功");
                                    listener.onSuccess(resultCompressList);
                                } else {
                                    LogUtil.logInfo("ABC", "压缩失败");
                                    // Images that have an outPath become the starting result list,
                                    // and only the rest are retried with JpegTask. The total stays
                                    // resultCompressList.size(), which is the count of non-null
                                    // images.
                                    List<CompressImg> currentFailedList = new ArrayList<>();
                                    List<CompressImg> currentSuccessList = new ArrayList<>();
                                    for (CompressImg img : resultCompressList) {
                                        if (img.outPath == null || TextUtils.isEmpty(img.outPath)) {
                                            currentFailedList.add(img);
                                        } else {
                                            currentSuccessList.add(img);
                                        }
                                    }
                                    compressImgListWithJpeg(currentFailedList, currentSuccessList, outPath, resultCompressList.size(), listener);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(String src) {
                        // The source dimensions are read for logging only; the image's fields are
                        // left unchanged on failure.
                        int[] outSize = BitmapUtil.getImageSize(src);
                        LogUtil.logInfo("ABC", "FailedCompressSrcPath=" + src);
                        LogUtil.logInfo("ABC", "FCompressWidth=" + outSize[0] + "; FCompressHeight=" + outSize[1]);
                        File srcFile = new File(src);
                        LogUtil.logInfo("ABC", "FailCompressSrcSize="
                                + (srcFile.length() > 1000000L ? (double) (srcFile.length() / 1000L / 1000L) + "M"
                                : srcFile.length() > 1000L ? (double) (srcFile.length() / 1000L) + "K"
                                : 0.0 + "B"));
                        // A failure counts toward completion like a success. When it is the last
                        // callback, the batch goes straight to the split and retry, without the
                        // all-success check made in onSuccess.
                        boolean allDone = addAndCheckAll(resultCompressList, compressImg, expectedSize);
                        if (allDone) {
                            if (listener != null) {
                                LogUtil.logInfo("ABC", "压缩失败2");
                                List<CompressImg> currentFailedList = new ArrayList<>();
                                List<CompressImg> currentSuccessList = new ArrayList<>();
                                for (CompressImg img : resultCompressList) {
                                    if (img.outPath == null || TextUtils.isEmpty(img.outPath)) {
                                        currentFailedList.add(img);
                                    } else {
                                        currentSuccessList.add(img);
                                    }
                                }
                                compressImgListWithJpeg(currentFailedList, currentSuccessList, outPath, resultCompressList.size(), listener);
                            }
                        }
                    }
                });
                // Tasks start right away and nothing waits for them, so this method returns before
                // any image is compressed.
                taskExecutor.execute(compressTask);
            }
        }
    }

    /**
     * 按照传入的图片列表，逐一使用jpeg压缩
     *
     * @param compressImgList
     * @param outPath
     * @param listener
     */
    private void compressImgListWithJpeg(List<CompressImg> compressImgList, final List<CompressImg> resultCompressList, final String outPath, final int totalSize, final OnCompressListener listener) {
        // Retries each image of compressImgList with a JpegTask and adds it to resultCompressList,
        // which already holds the earlier successes. When the size reaches totalSize the listener
        // gets onSuccess with the list sorted by position, or onFailed with code 1. Example: 5
        // images with 3 TIM successes start the list at 3, so the second JpegTask callback ends
        // the batch.
        for (final CompressImg compressImg : compressImgList) {
            JpegTask task = new JpegTask(compressImg.srcPath, outPath, new OnJpegCompressListener() {
                @Override
                public void onSuccess(String srcImgPath, String outImgPath) {
                    // outPath is set before the add so that the all-success scan below sees this
                    // image as done.
                    compressImg.outPath = outImgPath;
                    boolean allDone = addAndCheckAll(resultCompressList, compressImg, totalSize);
                    if (allDone) {
                        //按照position从小到大排序
                        Collections.sort(resultCompressList, new CompressImgComparator());
                        boolean allSuccess = true;
                        for (CompressImg img : resultCompressList) {
                            // A single image without an outPath, left by a JpegTask failure in
                            // this batch, turns the result into onFailed with code 1.
                            if (TextUtils.isEmpty(img.outPath)) {
                                allSuccess = false;
                                break;
                            }
                        }
                        if (allSuccess) {
                            LogUtil.logInfo("ABC", "使用Jpeg压缩成功");
                            listener.onSuccess(resultCompressList);
                        } else {
                            listener.onFailed(resultCompressList, 1, "图片压缩错误");
                        }
                    }
                }

                @Override
                public void onFailed(String srcImgPath) {
                    // The image is added without an outPath. If this is the last callback, the
                    // list goes to onFailed without the sort, so it stays in completion order.
                    boolean allDone = addAndCheckAll(resultCompressList, compressImg, totalSize);
                    if (allDone) {
                        listener.onFailed(resultCompressList, 1, "图片压缩错误");
                    }
                }
            });
            taskExecutor.execute(task);
        }
    }

    /**
     * 文件删除接口
     */
    public interface OnFileDeleteListener {
        /**
         * FileClearTask calls this when the folder is absent, is under the size threshold, or had
         * every entry deleted.
         */
        void onSuccess();

        /**
         * Called when at least one entry could not be deleted.
         */
        void onFailed();
    }

    /**
     * png转jpg回调
     */
    public interface OnJPGTranslateListener {
        /**
         * PNG2JPGTask calls this on its pool thread when the converter returns 0, passing the PNG
         * path and the JPG path written.
         */
        void onSuccess(String srcPngPath, String outPngPath);

        /**
         * Called for any non-zero converter result.
         */
        void onFailed(String srcPngPath);
    }

    public interface OnTimTaskListener {
        /**
         * Called only when TIMImageUploader.compressPic returns 0; outPath is the file written
         * inside the output folder.
         */
        void onSuccess(String srcPath, String outPath);

        /**
         * Called on a negative result, when no image type can be sniffed, or when the source file
         * is missing.
         */
        void onFailed(String srcPath);
    }

    public interface OnJpegCompressListener {
        /**
         * Called when compressImgWithJpeg returns 0, with the path it wrote.
         */
        void onSuccess(String srcImgPath, String outImgPath);

        /**
         * Called on any non-zero encoder result, when no type can be sniffed, or when the source
         * is missing.
         */
        void onFailed(String srcImgPath);
    }

    /**
     * 压缩回调接口
     */
    public interface OnCompressListener {
        /**
         * Receives the whole batch sorted by position, with an outPath set on every image.
         */
        void onSuccess(List<CompressImg> compressImgList);

        /**
         * 列表中压缩失败对象的outPath为空
         *
         * @param compressImgList
         * @param errorcode
         * @param errormsg
         */
        void onFailed(List<CompressImg> compressImgList, int errorcode, String errormsg);
    }

    /**
     * 清空临时文件夹工作类
     */
    public class FileClearTask implements Runnable {
        OnFileDeleteListener mListener;
        String fileDir;

        public FileClearTask(String fileDir, OnFileDeleteListener listener) {
            this.fileDir = fileDir;
            this.mListener = listener;
        }

        @Override
        public void run() {
            // Deletes the direct entries of fileDir only when their combined length exceeds
            // PNG_DIR_DELETE_SIZE; for example, 12 MB of old files stay in place while 25 MB are
            // all removed. Below the threshold, or when the folder is missing, onSuccess fires.
            File srcPngFile = new File(fileDir);
            if (srcPngFile.exists()) {//表示文件夹存在
                //文件夹总大小超过上限时，删除其中的文件
                File[] files = srcPngFile.listFiles();
                int fileSize = 0;
                for (File file : files) {
                    fileSize += file.length();
                }
                boolean deleteSuccess = true;
                if (fileSize > PNG_DIR_DELETE_SIZE) {
                    for (File file : files) {
                        // A failed delete marks the outcome as failed, but the loop still tries
                        // every remaining file.
                        boolean result = file.delete();
                        if (!result) {
                            deleteSuccess = false;
                        }
                    }
                }
                if (mListener != null) {
                    if (deleteSuccess) {
                        mListener.onSuccess();
                    } else {
                        mListener.onFailed();
                    }
                }
            } else if (mListener != null) {
                mListener.onSuccess();
            }
        }

    }

    /**
     * PNG转JPG工作类
     */
    public class PNG2JPGTask implements Runnable {

        OnJPGTranslateListener mListener;
        String path;
        String newImgPath;
        int maxLineLength;

        public PNG2JPGTask(String path, String newImgPath, int maxLineLength, OnJPGTranslateListener listener) {
            this.path = path;
            this.maxLineLength = maxLineLength;
            this.newImgPath = newImgPath;
            this.mListener = listener;
        }

        @Override
        public void run() {
            // Only a return value of 0 counts as success; any other value reports failure. Both
            // callbacks run on this pool thread.
            int transResult = CommonUtils.convertPngToJpg(path, maxLineLength, newImgPath);
            if (transResult == 0) {
                if (mListener != null) {
                    mListener.onSuccess(path, newImgPath);
                }
            } else {
                if (mListener != null) {
                    mListener.onFailed(path);
                }
            }
        }

    }

    /**
     * 使用TIM SDK压缩工作类
     */
    public class TIMCompressTask implements Runnable {
        String path;
        String outPath;
        OnTimTaskListener mListener;

        public TIMCompressTask(String path, String outPath, OnTimTaskListener listener) {
            this.path = path;
            this.outPath = outPath;
            this.mListener = listener;
        }

        @Override
        public void run() {
            // The output name is the source base name plus the sniffed suffix, using the same
            // last-dot fallback as findPNGList when getBaseName gives nothing.
            File srcFile = new File(path);
            String imgName = BitmapUtils.getBaseName(srcFile);
            if (imgName == null || TextUtils.isEmpty(imgName)) {
                imgName = srcFile.getName();
                int lastPoint = imgName.lastIndexOf(".");
                if (lastPoint > 0) {
                    imgName = imgName.substring(0, imgName.lastIndexOf("."));
                }
            }
            try {
                String suffix = CommonUtils.getImageSuffix(new FileInputStream(srcFile));
                if (suffix != null) {
                    String pathAll = new File(outPath, imgName + "." + suffix).getPath();
                    // The result is checked in two ways: 0 reports success and a negative value
                    // reports failure, while a positive value calls neither method of the
                    // listener.
                    int result = TIMImageUploader.getInstance().compressPic(path, pathAll, 1);
                    LogUtil.logInfo("ABC", "srcPath=" + path + "; result=" + result);
                    if (mListener != null && result == 0) {
                        mListener.onSuccess(path, pathAll);
                    } else {
                        if (mListener != null && result < 0) {
                            mListener.onFailed(path);
                        }
                    }
                } else {
                    if (mListener != null) {
                        mListener.onFailed(path);
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A missing source reports failure so that the image still counts toward the stage
                // total.
                if (mListener != null) {
                    mListener.onFailed(path);
                }
            }
        }
    }

    public class JpegTask implements Runnable {

        OnJpegCompressListener listener;
        String path;
        String outPath;

        public JpegTask(String path, String outPath, OnJpegCompressListener listener) {
            this.path = path;
            this.outPath = outPath;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Unlike TIMCompressTask, the name comes only from the file name, cut at the last dot
            // unless that dot is first, e.g. "IMG_1.jpeg" gives "IMG_1"; the sniffed suffix is
            // then appended.
            File srcFile = new File(path);
            String imgName = srcFile.getName();
            int lastPoint = imgName.lastIndexOf(".");
            if (lastPoint > 0) {
                imgName = imgName.substring(0, imgName.lastIndexOf("."));
            }
            try {
                String suffix = CommonUtils.getImageSuffix(new FileInputStream(srcFile));
                if (suffix != null) {
                    String pathAll = new File(outPath, imgName + "." + suffix).getPath();
                    // compressImgWithJpeg returns the encoder's result, or -1 when creating the
                    // file throws; only 0 counts as success.
                    int resultPath = compressImgWithJpeg(path, pathAll);
                    if (resultPath == 0) {
                        if (listener != null) {
                            listener.onSuccess(path, pathAll);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailed(path);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(path);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailed(path);
                }
            }
        }

    }

    /**
     * Downscales the source to fit 80% of the screen in each dimension, keeping the aspect ratio,
     * then writes it through Jpeg.compress and returns that call's result. Example: a 1080×1920
     * screen gives an 864×1536 box (ratio 0.5625); a 4000×3000 photo (ratio 1.33) is wider, so
     * scale = 864/4000 = 0.216 and the target is 864×648. The target only picks inSampleSize, so
     * the decoded bitmap can be larger than the box.
     */
    public int compressImgWithJpeg(String srcFilePath, String dstFilePath) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // In bounds-only mode decodeFile fills outWidth and outHeight without allocating pixels
        // and returns null.
        Bitmap bm = BitmapFactory.decodeFile(srcFilePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        int[] screenSize = DeviceInfo.getInstance().getScreenSize();
        double cadeX = 0.8;

        float maxWidth = (float) (screenSize[0] * cadeX);
        float maxHeight = (float) (screenSize[1] * cadeX);

        float imgRatio = (float) photoW / photoH;
        float maxRatio = maxWidth / maxHeight;

        // Images already inside the box keep their size. A ratio below the box's is fitted to
        // maxHeight, a ratio above it to maxWidth, and an equal ratio takes the box exactly.
        if (photoH > maxHeight || photoW > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / photoH;
                photoW = (int) (imgRatio * photoW);
                photoH = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / photoW;
                photoH = (int) (imgRatio * photoH);
                photoW = (int) maxWidth;
            } else {
                photoH = (int) maxHeight;
                photoW = (int) maxWidth;
            }
        }

        // Determine how much to scale down the image
        int scaleFactor = 1;
        // The sample size is computed from the bounds still held in bmOptions and from the fitted
        // target.
        scaleFactor = BitmapUtil.calculateInSampleSize(bmOptions, photoW, photoH);

		/* Set bitmap options to scale the image decode target */
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        bmOptions.inInputShareable = true;
        // A 16 KB scratch buffer that the decoder uses while reading the file.
        bmOptions.inTempStorage = new byte[16 * 1024];

		/* Decode the file into a Bitmap */
        try {
            // On OutOfMemoryError bm stays null from the bounds-only decode, and that null is what
            // Jpeg.compress receives.
            bm = BitmapFactory.decodeFile(srcFilePath, bmOptions);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        File fileDst = new File(dstFilePath);
        int isOK = -1;
        try {
            // createNewFile makes sure the destination exists; it returns false without throwing
            // when the file is already there.
            fileDst.createNewFile();
            isOK = Jpeg.compress(bm, 100, fileDst.toString());
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return isOK;
    }

    /** Adds the item under the list's lock and tells whether the list now holds expected items. */
    private static <T> boolean addAndCheckAll(List<T> list, T item, int expected) {
        // Locking on the list makes the add and the size check one step across pool threads; with
        // one add per image, only the add that reaches expected returns true, so each stage
        // advances once.
        synchronized (list) {
            list.add(item);
            return list.size() == expected;
        }
    }
}
