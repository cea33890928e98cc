/*
 * Lets the user pick male (1) or female (2) and save the choice. The original sex, nickname and
 * user id come from the host intent, and the two item views update selectedSex and the check
 * marks. save() closes at once when nothing changed. Otherwise it shows DialogConfirmSex with the
 * new value and the contact's f_sexTimes. Only a confirm while f_sexTimes is above zero sends a
 * ModifyUserInfoScene. A successful reply closes the page and a failed one shows errMsg.
 */
package com.tencent.gamehelper.ui.personhomepage.editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.netscene.ModifyUserInfoScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.personhomepage.DialogConfirmSex;
import com.tencent.gamehelper.utils.JsonUtils;

import org.json.JSONObject;

public class EditSexFragment extends BaseEditFragment implements View.OnClickListener {

    /**
     * Value from the intent. save() compares selectedSex against it to choose between closing and
     * confirming.
     */
    private int originalSex;
    private String nickname;
    /**
     * Starts equal to originalSex and is changed only by onClick, to 1 or 2.
     */
    private int selectedSex;
    private String userId;

    public EditSexFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_private_edit_sex, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //读取编辑参数
        Intent intent = getActivity().getIntent();
        nickname = intent.getStringExtra("nickname");
        originalSex = intent.getIntExtra("sex", 0);
        selectedSex = originalSex;
        // Kept as a string and converted to a long only when save() looks up the contact.
        userId = intent.getStringExtra("userId");

        getActivity().findViewById(R.id.male_item).setOnClickListener(this);
        getActivity().findViewById(R.id.female_item).setOnClickListener(this);
        // Any other value, such as the default 0 when the extra is absent, leaves both marks as
        // the layout sets them.
        switch (selectedSex) {
            case 1:
                getView().findViewById(R.id.male_selected).setVisibility(View.VISIBLE);
                break;
            case 2:
                getView().findViewById(R.id.female_selected).setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void save() {
        if (selectedSex != originalSex) {
            // The contact is looked up on every save, so f_sexTimes is the value held at that
            // moment.
            final AppContact contact = AppContactManager.getInstance().getAppContact(JsonUtils.toLong(userId));
            //弹出警告
            DialogConfirmSex dialog = new DialogConfirmSex();
            // The dialog receives the chosen sex and f_sexTimes; nothing is sent until onConfirm
            // runs.
            dialog.setData(selectedSex, contact.f_sexTimes, new DialogConfirmSex.ConfirmListener() {
                @Override
                public void onConfirm(DialogFragment dialogFragment) {
                    //保存用户性别
                    if (contact.f_sexTimes > 0) {
                        // The nickname from the intent is sent unchanged alongside the new sex.
                        // With f_sexTimes at 0 or below, confirming sends nothing and the page
                        // stays open.
                        ModifyUserInfoScene scene = new ModifyUserInfoScene(selectedSex, nickname);
                        scene.setCallback(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int netType, int errCode, String errMsg, JSONObject rsp, Object data) {
                                // The page closes when the request succeeds; otherwise the error
                                // message is shown. Both are posted to the UI thread.
                                final boolean saved = netType == 0 && errCode == 0;
                                final String resultMsg = errMsg;
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (saved) {
                                                getActivity().finish();
                                            } else {
                                                Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }

                            }
                        });
                        NetSceneQueue.getInstance().enqueue(scene);
                    }
                }

                // Cancelling keeps the page open and keeps selectedSex, so save can be pressed
                // again.
                @Override
                public void onCancel(DialogFragment dialogFragment) {

                }
            });
            // Shown through the activity's fragment manager under the tag "sex_confirm".
            dialog.show(getActivity().getSupportFragmentManager(), "sex_confirm");

        } else {
            // An unchanged sex closes the page with no dialog and no request.
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap shows one mark, hides the other and records 1 for male or 2 for female. Tapping
        // the current choice just repeats the same state.
        switch (v.getId()) {
            case R.id.male_item:
                getView().findViewById(R.id.male_selected).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.female_selected).setVisibility(View.GONE);
                selectedSex = 1;
                break;
            case R.id.female_item:
                getView().findViewById(R.id.male_selected).setVisibility(View.GONE);
                getView().findViewById(R.id.female_selected).setVisibility(View.VISIBLE);
                selectedSex = 2;
                break;
        }
    }
}
