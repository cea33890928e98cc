/*
 * setShareParams stores link content and clears any picture path, and setShareContent only
 * forwards to it. setShareData stores a picture path and leaves the link fields as they were; the
 * path then takes precedence. onCreate builds the grid once from the types, with labels taken from
 * a string array. A tapped cell dismisses the dialog and hands its type to share, which picks a
 * ShareManager call by type and by mode.
 */
package com.tencent.gamehelper.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.share.ShareManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick where to share: the given share type codes (see ShareManager) as a grid. It
 * shares either a link (setShareParams / setShareContent: title, summary, url and pictures) or one
 * picture file (setShareData). roleId is the role the in-app targets share as.
 */
public class ShareDialog extends Dialog {
    private final Activity activity;
    private final long roleId;
    /**
     * Empty until set, which gives an empty grid.
     */
    private int[] types = new int[0];
    private String title;
    private String summary;
    private String url;
    /**
     * setShareParams replaces a null list with an empty one, so this is never null.
     */
    private List<String> images = new ArrayList<String>();
    private String imagePath;
    private Bundle extras;

    public ShareDialog(Activity activity, long roleId) {
        super(activity);
        this.activity = activity;
        this.roleId = roleId;
    }

    public void setShareParams(int[] types, String title, String summary, String url, List<String> images, Bundle extras) {
        this.types = types;
        this.title = title;
        this.summary = summary;
        this.url = url;
        this.images = images != null ? images : new ArrayList<String>();
        this.extras = extras;
        this.imagePath = null;
    }

    public void setShareContent(int[] types, String title, String summary, String url, List<String> images, Bundle extras) {
        setShareParams(types, title, summary, url, images, extras);
    }

    public void setShareData(int[] types, String imagePath, Bundle extras) {
        this.types = types;
        this.imagePath = imagePath;
        this.extras = extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog);
        String[] names = getContext().getResources().getStringArray(R.array.share_target_names);
        List<String> labels = new ArrayList<String>();
        for (int type : types) {
            // Type n takes entry n-1 of the array, and a type with no entry shows as its number;
            // with eight names, type 9 shows "9".
            labels.add(type >= 1 && type <= names.length ? names[type - 1] : String.valueOf(type));
        }
        GridView grid = (GridView) findViewById(R.id.share_dialog_grid);
        grid.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.share_dialog_item, labels));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                share(types[position]);
            }
        });
        findViewById(R.id.share_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Called after setContentView, so the dialog window spans the screen width and wraps its
        // height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void share(int type) {
        ShareManager manager = ShareManager.getInstance();
        // Extras are passed on as given; without them, the in-app targets get an empty Bundle.
        Bundle data = extras != null ? extras : new Bundle();
        // The file path wins; otherwise the link's first picture is used, or null when there is
        // none.
        String picture = imagePath != null ? imagePath : images.isEmpty() ? null : images.get(0);
        // With no file path, types 1 to 4 share the link; the cases 1 to 4 below are reached only
        // when a file path is set.
        if (imagePath == null && type <= 4) {
            manager.shareLink(activity, type, title, summary, url, picture);
            return;
        }
        // A type above 8 matches no case, and nothing is shared.
        switch (type) {
            case 1:
                manager.shareImageToWx(picture);
                break;
            case 2:
                manager.shareImageToWxMoments(picture);
                break;
            case 3:
                manager.shareImageToQQ(activity, picture);
                break;
            case 4:
                manager.shareImageToQzone(activity, picture);
                break;
            // Types 5 to 8 send the picture in either mode. For link content with images ["a",
            // "b"] and type 5, "a" goes to shareImageToContacts together with roleId.
            case 5:
                manager.shareImageToContacts(activity, picture, data, roleId);
                break;
            case 6:
                manager.shareImageToPublicHelper(activity, picture, data, roleId);
                break;
            case 7:
                manager.shareImageToFriendsCircle(activity, picture, data, roleId);
                break;
            case 8:
                // The feed call takes a list, which is empty when there is no picture.
                List<String> paths = new ArrayList<String>();
                if (picture != null) {
                    paths.add(picture);
                }
                manager.shareImagesToFriendFeed(activity, paths, data);
                break;
        }
    }
}
