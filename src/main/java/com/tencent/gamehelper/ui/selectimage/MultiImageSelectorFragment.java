/*
 * Lists picture paths from the media store into a grid and collects picks as ImgUri items in
 * selected. The adapter puts an optional camera cell at position 0 and shifts every picture one
 * place after it. A tap opens the camera, picks one picture and finishes at once, or, in mode 1,
 * toggles a picture; in that mode the commit button shows the count and finishes. Every exit goes
 * through finishWithResult, which hands selected to the host activity and closes it.
 */
package com.tencent.gamehelper.ui.selectimage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's pictures (newest first, or those under EXTRA_CATEGORY_PATH) to pick up to
 * EXTRA_SELECT_COUNT of; with EXTRA_SHOW_CAMERA the first cell takes a photo. In mode 0 one tap
 * picks a single picture. The picked ones go back as RESULT_OK with EXTRA_RESULT, a list of ImgUri.
 */
public class MultiImageSelectorFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code matching the camera's answer in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 100;

    /**
     * 1 lets several pictures be checked and committed; any other value picks one picture per tap.
     */
    private int selectMode;
    private int selectCount;
    private boolean showCamera;
    /**
     * Absolute file paths in query order, filled once in onViewCreated.
     */
    private final List<String> images = new ArrayList<String>();
    private final ArrayList<ImgUri> selected = new ArrayList<ImgUri>();
    private Button commitButton;
    /**
     * File the camera writes into; set by openCamera and read when the photo comes back.
     */
    private File cameraFile;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // With the camera cell, position 0 yields null and position 3 yields images.get(2);
            // without it, positions map straight through.
            return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_image_selector, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.selector_image);
            View check = convertView.findViewById(R.id.selector_check);
            String path = (String) getItem(position);
            if (path == null) {
                // A recycled cell may still be loading a picture, which would overwrite the camera
                // icon if it were not cancelled.
                ImageLoader.getInstance().cancelDisplayTask(image);
                image.setImageResource(R.drawable.moment_camera);
                check.setVisibility(View.GONE);
            } else {
                ImageLoader.getInstance().displayImage("file://" + path, image, ImageOptions.displayOptions);
                check.setVisibility(selectMode == 1 ? View.VISIBLE : View.GONE);
                // The check mark follows membership in selected, so the grid must be redrawn after
                // each toggle.
                check.setBackgroundResource(indexOf(path) >= 0 ? R.drawable.cb_pic_checked : R.drawable.cb_pic_normal);
            }
            return convertView;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_image_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments fall back to multi mode, 9 pictures, a camera cell and 3 columns.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        selectMode = args.getInt("EXTRA_SELECT_MODE", 1);
        selectCount = args.getInt("EXTRA_SELECT_COUNT", 9);
        showCamera = args.getBoolean("EXTRA_SHOW_CAMERA", true);
        // Filled before the adapter is attached, so the first layout already has every picture.
        loadImages(args.getString("EXTRA_CATEGORY_PATH"));

        GridView grid = (GridView) view.findViewById(R.id.selector_grid);
        grid.setNumColumns(args.getInt("EXTRA_GRIDVIEW_COLUMN", 3));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String path = (String) adapter.getItem(position);
                if (path == null) {
                    // In multi mode a full selection blocks the camera too, because its photo
                    // would be added to the picks.
                    if (selectMode == 1 && selected.size() >= selectCount) {
                        showToast2(getString(R.string.moment_select_limit, selectCount));
                    } else {
                        openCamera();
                    }
                } else if (selectMode != 1) {
                    // Single mode returns the tapped picture straight away, with no check mark.
                    selected.add(new ImgUri("0", path));
                    finishWithResult();
                } else {
                    toggle(path);
                }
            }
        });
        commitButton = (Button) view.findViewById(R.id.selector_commit);
        commitButton.setOnClickListener(this);
        // Commit exists only in multi mode, and starts disabled with nothing picked.
        commitButton.setVisibility(selectMode == 1 ? View.VISIBLE : View.GONE);
        updateCommitButton();
    }

    private void loadImages(String categoryPath) {
        String selection = null;
        String[] args = null;
        // A null or empty path lists all pictures; otherwise LIKE with a trailing % keeps paths
        // that start with it, e.g. "/sdcard/DCIM" matches "/sdcard/DCIM/a.jpg".
        if (categoryPath != null && categoryPath.length() > 0) {
            selection = MediaStore.Images.Media.DATA + " LIKE ?";
            args = new String[]{categoryPath + "%"};
        }
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection, args,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows whose path is null or whose file is gone are skipped.
                    if (path != null && new File(path).exists()) {
                        images.add(path);
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    private int indexOf(String path) {
        for (int i = 0; i < selected.size(); i++) {
            // Matching is by path only, so toggle never puts the same picture in selected twice.
            if (path.equals(selected.get(i).image)) {
                return i;
            }
        }
        return -1;
    }

    private void toggle(String path) {
        int index = indexOf(path);
        // A second tap unchecks a picture. A new pick is added only while fewer than selectCount
        // are chosen; for example, with 9 of 9 chosen, a tenth tap only shows the limit toast.
        if (index >= 0) {
            selected.remove(index);
        } else if (selected.size() < selectCount) {
            ImgUri uri = new ImgUri("0", path);
            uri.isSelected = true;
            selected.add(uri);
        } else {
            showToast2(getString(R.string.moment_select_limit, selectCount));
        }
        // Redraws the grid so the tapped cell's mark follows selected.
        adapter.notifyDataSetChanged();
        updateCommitButton();
    }

    private void updateCommitButton() {
        // The label is built from the done text, the picked count and the limit; with nothing
        // picked the button is disabled.
        commitButton.setText(getString(R.string.send_button_string, getString(R.string.moment_select_done),
                selected.size(), selectCount));
        commitButton.setEnabled(selected.size() > 0);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that answers the capture intent, the user only gets a toast.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            showToast2(getString(R.string.msg_no_camera));
            return;
        }
        try {
            cameraFile = BitmapUtils.createImageFile(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A file that could not be made stops here with a toast, before the camera starts.
        if (cameraFile == null || !cameraFile.exists()) {
            showToast2(getString(R.string.error_image_not_exist));
            return;
        }
        // EXTRA_OUTPUT makes the camera write its full photo into cameraFile rather than return it
        // in the intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture changes nothing; a taken photo joins any earlier picks and ends the
        // screen at once.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && cameraFile != null) {
            selected.add(new ImgUri("0", cameraFile.getAbsolutePath()));
            finishWithResult();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.selector_commit) {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // selected goes back under EXTRA_RESULT; setResult and finish act on the host activity, so
        // this fragment ends it whatever else the activity shows.
        data.putExtra("EXTRA_RESULT", selected);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
