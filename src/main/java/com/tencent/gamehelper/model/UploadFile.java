package com.tencent.gamehelper.model;

/**
 * A file to upload to the cloud store: local path, remote path, the signature and bucket the
 * server handed out for it, and the address it got once uploaded.
 */
public class UploadFile {
    public int index;
    public String filePath;
    public String destPath;
    public int width;
    public int height;
    public String sign;
    public int expired;
    public String bucket;
    public String resourceUrl;
}
