package com.tencent.gamehelper.upload;

import android.content.Context;

/**
 * Uploads the picture shown on one of the user's role cards (/game/uploadrolepic, roleId in the
 * query).
 */
public class ImageUploadTask extends ImageUploader {
    private final String roleId;

    public ImageUploadTask(Context context, String filePath, String roleId) {
        super(context, filePath);
        this.roleId = roleId;
    }

    @Override
    protected ImageUploadScene createScene() {
        ImageUploadScene scene = new ImageUploadScene("/game/uploadrolepic", filePath);
        scene.putQuery("roleId", roleId);
        return scene;
    }

    @Override
    protected void onUploaded() {
        if (callback != null) {
            callback.onUploadSuccess();
        }
    }
}
