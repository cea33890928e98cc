package com.tencent.gamehelper.ui.chat.openblack;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.gamehelper.dnf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One setting of a team room (game mode, position, rank, slogan...): what it is (mDesc), how it
 * is chosen (mType: 1 from pictures, 3 from a list that follows the picture chosen, 4 a typed
 * slogan with a hint, others from a list), the choices and the current choice.
 */
public class OpenBlackRoom {
    /** Placeholder of the pictures of type 1 settings while they load. */
    public static final DisplayImageOptions openSettingPicDefault = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.btn_black_pressed)
            .showImageOnFail(R.drawable.btn_black_pressed)
            .showImageForEmptyUri(R.drawable.btn_black_pressed)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    /** One choice: its text, its picture (type 1), and the choices it brings to the type 3 setting. */
    public static class ChooseItem {
        public String text;
        public String picUrl;
        public List<ChooseItem> linkedRange = new ArrayList<>();
    }

    /** The setting's name on the server. */
    public String mKey;
    public int mType;
    public String mDesc;
    public String mHintTxt;
    public String mChooseTxt;
    public List<ChooseItem> mChooseRange = new ArrayList<>();

    /** The place of the current choice among the choices, 0 when it is none of them. */
    public int getSelectedPicPosition() {
        for (int i = 0; i < mChooseRange.size(); i++) {
            if (TextUtils.equals(mChooseRange.get(i).text, mChooseTxt)) {
                return i;
            }
        }
        return 0;
    }

    /** New choices (those of the picture chosen); a current choice not among them becomes the first. */
    public void updateChooseRange(List<ChooseItem> range) {
        mChooseRange = range != null ? range : new ArrayList<ChooseItem>();
        for (ChooseItem item : mChooseRange) {
            if (TextUtils.equals(item.text, mChooseTxt)) {
                return;
            }
        }
        mChooseTxt = mChooseRange.isEmpty() ? "" : mChooseRange.get(0).text;
    }
}
