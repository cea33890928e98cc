package com.tencent.gamehelper.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentPicAdapter extends BaseAdapter {

    private Context context;

    private List<String> paths;

    private DisplayImageOptions displayOptions;

    private BitmapFactory.Options decodeOptions;

    private float maxHeight;

    private float maxWidth;

    /**
     * Index of the picked image, or -1 when nothing is picked; getView ticks only the row whose
     * position matches.
     */
    private int selectedPosition;

    private OnSelectListener selectListener;

    /**
     * Holds the last picked path; it is only meaningful while selectedPosition is not -1.
     */
    private String selectedPath;

    private Map<Integer, CheckBox> checkBoxes;

    public RecentPicAdapter(Context context, List<String> paths) {
        super();
        this.context = context;
        this.paths = paths;
        selectedPosition = -1;
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.empty).showImageOnFail(R.drawable.empty).build();
        decodeOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // bitmap, so reusing this one options object for every row is cheap.
        decodeOptions.inJustDecodeBounds = true;
        maxHeight = this.context.getResources().getDimension(R.dimen.recent_img_max_height);
        maxWidth = this.context.getResources().getDimension(R.dimen.recent_img_max_width);
        checkBoxes = new HashMap<Integer, CheckBox>();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_recent_pic, null);
        }
        String path = (String) getItem(position);

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_img);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select);
        // The path is stored as the plain tag and the index under R.id.position; the click
        // listener reads both.
        checkBox.setTag(path);
        checkBox.setTag(R.id.position, position);
        checkBox.setOnClickListener(itemClickListener);
        if(selectedPosition == position){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }

        BitmapFactory.decodeFile(path, decodeOptions);
        int originWidth = decodeOptions.outWidth;
        int originHeight = decodeOptions.outHeight;
        // Scales the width so the image fits the row height, then caps it. For example, with a 200
        // px height limit and a 1000x500 image, zoomRate is 0.4 and the width is 400; with a 300
        // px width limit it becomes 300.
        float zoomRate = maxHeight * 1.0f / originHeight;
        float targetWidth = originWidth * zoomRate;
        if(targetWidth > maxWidth){
            targetWidth = maxWidth;
        }

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = (int) targetWidth;
        imageView.setLayoutParams(params);

        imageView.setTag(R.id.position, position);
        // Loads through the image loader with memory and disc caching, showing the empty drawable
        // while loading and on failure.
        ImageLoader.getInstance().displayImage("file://" + path, imageView, displayOptions);
        checkBoxes.put(position, checkBox);

        View touchArea = view.findViewById(R.id.fl_touch_area);
        touchArea.setOnClickListener(itemClickListener);
        touchArea.setTag(path);
        touchArea.setTag(R.id.position, position);
        // The touch area carries the row's check box so that a tap on it can read the current tick
        // state.
        touchArea.setTag(R.id.checkbox, checkBox);

        return view;
    }

    /**
     * 返回选中的图片路径，未选中时返回空字符串
     */
    public String getSelectedPath(){
        // Returns "" rather than null when nothing is picked.
        if(selectedPosition == -1){
            return "";
        }else{
            return selectedPath;
        }
    }

    /**
     * 清除选中的图片
     */
    public void clearSelection(){
        selectedPosition = -1;
        // The listener hears null, the same value it gets when a click undoes a pick.
        if(selectListener != null){
            selectListener.onSelect(null);
        }
        notifyDataSetChanged();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String path = null;
            switch (v.getId()){
                case R.id.cb_select:
                    // By the time onClick runs, the check box has already toggled, so isChecked is
                    // the new state: ticked means pick this row and unticked means clear the pick.
                    // Only a pick needs a redraw, to untick the previously chosen row.
                    if(v instanceof CheckBox){
                        int position = (Integer)v.getTag(R.id.position);
                        if(((CheckBox)v).isChecked()){
                            selectedPosition = position;
                            selectedPath = (String) v.getTag();
                            path = selectedPath;

                            notifyDataSetChanged();
                        }else{
                            selectedPosition = -1;
                        }
                        if(selectListener != null){
                            selectListener.onSelect(path);
                        }
                    }
                    break;
                case R.id.fl_touch_area:
                    int position = (Integer)v.getTag(R.id.position);
                    // The touch area does not toggle the box itself, so the current tick decides:
                    // unticked picks this row and ticked clears the pick. Both cases redraw so the
                    // boxes follow selectedPosition.
                    if(!((CheckBox)v.getTag(R.id.checkbox)).isChecked()){
                        selectedPosition = position;
                        selectedPath = (String) v.getTag();
                        path = selectedPath;

                        notifyDataSetChanged();
                    }else{
                        selectedPosition = -1;
                        notifyDataSetChanged();
                    }
                    // path stays null when the pick was cleared.
                    if(selectListener != null){
                        selectListener.onSelect(path);
                    }
                    break;
            }
        }
    };

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnSelectListener{
        void onSelect(String path);
    }
}
