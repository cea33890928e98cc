package com.tencent.gamehelper.ui.moment.model;

import com.tencent.gamehelper.view.photoview.ImgUri;

/**
 * One cell of the image grid on the moment submit screen: a picked image, or the "add" cell
 * (isAddView). position is the cell's index at its last bind.
 */
public class MomentImage extends ImgUri {
    public int position;
    public boolean isAddView;

    public MomentImage(String key, String image) {
        super(key, image);
    }
}
