/*
 * Edits the user's nickname. The input is filled from the host activity's intent, and the keyboard
 * is raised on resume. save() closes the page when the text equals the original nickname.
 * Otherwise it sends a ModifyUserInfoScene with the unchanged sex and the new name, and closes the
 * page once the request ends.
 */
package com.tencent.gamehelper.ui.personhomepage.editor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.ModifyUserInfoScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.utils.KeyboardUtil;

import org.json.JSONObject;

public class EditNameFragment extends BaseEditFragment {
    private EditText nameInput;
    private String nickname;
    /**
     * Sex from the intent, sent back unchanged because the request carries both fields.
     */
    private int sex;

    public EditNameFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_private_edit_name, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getActivity().getIntent();
        nickname = intent.getStringExtra("nickname");
        //输入框中最多显示15个字符
        String shownName;
        // Only the first 15 characters are shown, but save() compares against the full nickname. A
        // 20-character name left untouched therefore still counts as changed when saved.
        if (nickname.length() > 15) {
            shownName = nickname.substring(0, 15);
        } else {
            shownName = nickname;
        }
        sex = intent.getIntExtra("sex", 0);
        nameInput = (EditText) getView().findViewById(R.id.edit_name);
        nameInput.setText(shownName);
        // Places the cursor after the last shown character.
        nameInput.setSelection(shownName.length());
    }

    @Override
    public void onResume() {
        super.onResume();
        // nameInput stays null until onViewCreated has run, so the keyboard is raised only once
        // the input exists.
        if (nameInput != null) {
            //自动唤出键盘
            KeyboardUtil.showKeyboard(nameInput);
        }
    }

    @Override
    protected void save() {
        String name = nameInput.getText().toString();
        if (TextUtils.equals(name, nickname)) {
            getActivity().finish();
        } else {
            ModifyUserInfoScene scene = new ModifyUserInfoScene(sex, name);
            scene.setCallback(new OnNetEndListener() {
                @Override
                public void onNetEnd(int netType, int errCode, String errMsg, JSONObject rsp, Object data) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        });
                    }
                }
            });
            NetSceneQueue.getInstance().enqueue(scene);
        }

    }
}
