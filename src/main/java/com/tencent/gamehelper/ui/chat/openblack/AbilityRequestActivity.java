/*
 * List picker screen. It reads a string list, the currently selected text, a title and an
 * item_position from the launching intent. It shows the list with a marker beside the selected
 * row. Tapping a row that qualifies returns its text and the unchanged item_position as RESULT_OK
 * and finishes. The back view finishes without setting a result.
 */
package com.tencent.gamehelper.ui.chat.openblack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 擅长位置
 */

public class AbilityRequestActivity extends BaseActivity implements View.OnClickListener{

    private List<String> items = new ArrayList<>();
    private ListView listView;

    /**
     * Stays 0 when no item matches selected_txt, so the first row gets the marker.
     */
    private int selectedIndex = 0;   //选中项的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ability_request_layout);

        initData();
        initViews();
    }

    private void initData() {
        ArrayList<String> dataList = getIntent().getStringArrayListExtra("data_list");
        // The intent must carry data_list, because addAll throws on a null list.
        items.addAll(dataList);

        String selectedTxt = getIntent().getStringExtra("selected_txt");
        // With duplicate strings, the first match is the one marked.
        for(int index=0; index < items.size(); ++index){
            if(TextUtils.equals(selectedTxt, items.get(index))){
                selectedIndex = index;
                break;
            }
        }

        String tilteStr = getIntent().getStringExtra("TITLE");
        this.setTitle(tilteStr);

        // The content view is already set in onCreate, so the back view can be found here even
        // though this runs before initViews.
        findViewById(R.id.back).setOnClickListener(this);
    }


    private void initViews() {
        listView = (ListView) findViewById(R.id.ability_selected_list);

        // The adapter field is initialised when the activity object is constructed, so it is never
        // null by onCreate.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 列表点击
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the row already chosen does nothing and the screen stays open. Any other row
            // returns RESULT_OK, as does the first row when it is marked only because nothing
            // matched.
            if (selectedIndex != position || !TextUtils.equals(getIntent().getStringExtra("selected_txt"), items.get(position))) {
                selectedIndex = position;

                String txt = items.get(selectedIndex);

                Intent data = new Intent();
                // Echoed back unchanged (default 0) next to the chosen text, so the result carries
                // the same position the caller sent.
                int itemPosition = getIntent().getIntExtra("item_position", 0);
                data.putExtra("selected_txt", txt);
                data.putExtra("item_position", itemPosition);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    };

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the marker is set to VISIBLE or GONE on every bind; a reused
            // row never keeps a stale marker.
            if (convertView == null) {
                convertView = LayoutInflater.from(AbilityRequestActivity.this).inflate(R.layout.ability_request_item, parent, false);
            }

            TextView textView = (TextView) ViewUtils.findView(convertView, R.id.ability_text);
            View selectTag = ViewUtils.findView(convertView, R.id.select_tag);

            String itemTxt = (String)getItem(position);
            textView.setText(itemTxt);

            if(position == selectedIndex){
                selectTag.setVisibility(View.VISIBLE);
            }else {
                selectTag.setVisibility(View.GONE);
            }

            return convertView;
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
