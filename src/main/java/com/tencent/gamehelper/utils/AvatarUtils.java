package com.tencent.gamehelper.utils;

import android.widget.ImageView;

import com.tencent.gamehelper.dnf.R;

/**
 * Avatar pieces: the sex badge (a group's composed avatar follows with the group members' manager).
 */
public class AvatarUtils {

    /** 1 is male, 2 is female; any other value clears the badge. */
    public static void setSexIcon(ImageView view, int sex) {
        if (sex == 1) {
            view.setImageResource(R.drawable.contact_male);
        } else if (sex == 2) {
            view.setImageResource(R.drawable.contact_female);
        } else {
            view.setImageDrawable(null);
        }
    }
}
