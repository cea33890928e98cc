/*
 * The screen opens with the remark RemarkManager holds for the user and role pair. On save it
 * trims the input and sends it with SetRemarkScene. Only a success answer writes the local store
 * and closes the screen. A failure leaves the screen open and shows the server's message when
 * there is one. A roleId of 0 selects the user remark; any positive roleId selects that role's
 * remark.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.RemarkManager;
import com.tencent.gamehelper.model.RoleRemark;
import com.tencent.gamehelper.model.UserRemark;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SetRemarkScene;
import com.tencent.gamehelper.storage.RoleRemarkStorage;
import com.tencent.gamehelper.storage.UserRemarkStorage;

import org.json.JSONObject;

/**
 * Edits the remark (the name one gives a friend) of a user, or of one of his roles when a role id
 * is given. The remark is sent to the server and kept once it took it.
 */
public class RemarkActivity extends BaseActivity implements View.OnClickListener {
    private long userId;
    private long roleId;
    private EditText remarkInput;

    /**
     * Passes roleId 0, which save reads as a user remark.
     */
    public static void startUserRemark(Context context, long userId) {
        startRoleRemark(context, userId, 0);
    }

    public static void startRoleRemark(Context context, long userId, long roleId) {
        Intent intent = new Intent(context, RemarkActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("roleId", roleId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);
        setTitle(getString(R.string.homepage_remark_title));
        // Missing extras read as 0, so an intent without roleId edits the user remark.
        userId = getIntent().getLongExtra("userId", 0);
        roleId = getIntent().getLongExtra("roleId", 0);
        remarkInput = (EditText) findViewById(R.id.remark_input);
        remarkInput.setText(RemarkManager.getInstance().getRemark(userId, roleId));
        findViewById(R.id.remark_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so input of only spaces is sent as an empty remark.
        final String remark = remarkInput.getText().toString().trim();
        SetRemarkScene scene = new SetRemarkScene(userId, roleId, remark);
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object tag) {
                // The local store is written only after the server accepted the remark, so a
                // failed request keeps the old remark on this device.
                if (errType == 0 && errCode == 0) {
                    save(remark);
                    finish();
                } else if (!TextUtils.isEmpty(errMsg)) {
                    showToast(errMsg);
                }
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }

    private void save(String remark) {
        // Any positive roleId stores a role remark keyed by user and role; 0 or less stores a user
        // remark keyed by user alone.
        if (roleId > 0) {
            RoleRemark item = new RoleRemark();
            item.f_userId = userId;
            item.f_roleId = roleId;
            item.f_remark = remark;
            RoleRemarkStorage.getInstance().addOrUpdate(item);
        } else {
            UserRemark item = new UserRemark();
            item.f_userId = userId;
            item.f_remark = remark;
            UserRemarkStorage.getInstance().addOrUpdate(item);
        }
    }
}
