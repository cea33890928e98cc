package com.tencent.gamehelper.utils;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.model.Contact;

import java.util.List;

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

    /**
     * Fills the group view (a ViewGroup) with the avatars of up to 9 stored members of the group, in
     * rows of 1, 2 or 3. sizesRes is an array whose item n-1 is the avatar size for n members.
     */
    public static void showGroupAvatar(Contact group, View view, int sizesRes) {
        if (!(view instanceof ViewGroup) || group == null) {
            return;
        }
        ViewGroup box = (ViewGroup) view;
        box.removeAllViews();
        List<Contact> members = GroupMemberShipManager.getInstance().getGroupMemberByGroup(group.f_roleId);
        int count = members == null ? 0 : Math.min(members.size(), 9);
        if (count == 0) {
            return;
        }
        TypedArray sizes = view.getResources().obtainTypedArray(sizesRes);
        int size = sizes.getDimensionPixelSize(Math.min(count, sizes.length()) - 1, 0);
        sizes.recycle();
        int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
        LinearLayout column = new LinearLayout(view.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(view.getContext());
                column.addView(row);
            }
            ImageView avatar = new ImageView(view.getContext());
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(avatar, new LinearLayout.LayoutParams(size, size));
            ImageLoader.getInstance().displayImage(members.get(i).f_roleIcon, avatar, ImageOptions.AVATAR);
        }
        box.addView(column);
    }
}
