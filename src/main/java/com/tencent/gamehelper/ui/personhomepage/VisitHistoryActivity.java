package com.tencent.gamehelper.ui.personhomepage;

import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;

/**
 * Hosts VisitHistoryFragment: who follows a user (followed_or_visited 0) or who visited his page
 * (1). The fragment reads userId, gameId and followed_or_visited from this activity's intent.
 */
public class VisitHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_content);
        // added on every creation, as BaseActivity saves no fragment state
        {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new VisitHistoryFragment())
                    .commitAllowingStateLoss();
        }
    }
}
