/*
 * Opens the multi-image picker: it reads the picker options from the launching intent, falling
 * back to defaults where an extra is absent, copies them under the same keys into an argument
 * bundle and attaches a new MultiImageSelectorFragment to the content frame.
 */
package com.tencent.gamehelper.ui.selectimage;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;

/**
 * 多图选择
 */
public class MultiImageSelectorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content);
        setTitle("选择图片");

        final Intent intent = getIntent();
        // Defaults: select mode 1, at most 9 images, camera entry shown, 3 grid columns, normal
        // type 1, category 0, time hidden; the category path stays null when absent.
        final int selectMode = intent.getIntExtra("EXTRA_SELECT_MODE", 1);
        int selectCount = intent.getIntExtra("EXTRA_SELECT_COUNT", 9);

        boolean isShowCamera = intent.getBooleanExtra("EXTRA_SHOW_CAMERA", true);
        int columnCount = intent.getIntExtra("EXTRA_GRIDVIEW_COLUMN", 3);
        int gridViewNormalType = intent.getIntExtra("EXTRA_GRIDVIEW_NORMAL_TYPE", 1);
        int singleCategory = intent.getIntExtra("EXTRA_SINGLE_CATEGORY", 0);
        String categoryPath = intent.getStringExtra("EXTRA_CATEGORY_PATH");
        boolean isShowTime = intent.getBooleanExtra("EXTRA_SHOW_TIME", false);

        MultiImageSelectorFragment fragment = new MultiImageSelectorFragment();
        // Arguments are copied from the intent on every creation. BaseActivity saves no fragment
        // state, so after recreation there is no fragment to restore.
        {
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_SELECT_MODE", selectMode);
            bundle.putInt("EXTRA_SELECT_COUNT", selectCount);
            bundle.putBoolean("EXTRA_SHOW_CAMERA", isShowCamera);
            bundle.putInt("EXTRA_GRIDVIEW_COLUMN", columnCount);
            bundle.putInt("EXTRA_GRIDVIEW_NORMAL_TYPE", gridViewNormalType);
            bundle.putInt("EXTRA_SINGLE_CATEGORY", singleCategory);
            bundle.putString("EXTRA_CATEGORY_PATH", categoryPath);
            bundle.putBoolean("EXTRA_SHOW_TIME", isShowTime);

            fragment.setArguments(bundle);
        }

        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // at the cost of it not being part of that saved state.
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitAllowingStateLoss();
    }
}
