/*
 * Lets the user find another user by one of two kinds of identifier, chosen in a spinner, and
 * opens that user's home page. The spinner's position is stored in selectedType and decides which
 * search the button runs, and switching it clears the input and changes the hint. Each search
 * shows a progress indicator, queues a network scene on the shared NetSceneQueue and handles the
 * reply in its listener. On a successful reply it opens HomePageActivity; otherwise it shows a
 * not-found toast.
 */
package com.tencent.gamehelper.ui.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.GetUserByUinScene;
import com.tencent.gamehelper.netscene.GetUserInfoScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.utils.JsonUtils;

import org.json.JSONObject;

public class SearchFriendActivity extends com.tencent.gamehelper.BaseActivity {

    /**
     * Order matters: position 0 runs searchByQQ and position 1 runs searchByAssistantId.
     */
    private static final String[] searchTypes = {"QQ号:", "助手ID:"};
    private Spinner typeSpinner;
    private ArrayAdapter<String> typeAdapter;
    private EditText searchInput;
    private Button searchButton;
    /**
     * Stays -1 until onItemSelected has run; until then a non-empty search does nothing.
     */
    private int selectedType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_friend_layout);
        initViews();
    }

    private void initViews() {
        setTitle("好友查找");
        searchInput = (EditText) findViewById(R.id.app_id_edittext);
        searchButton = (Button) findViewById(R.id.add_friend_search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first, so input made only of spaces counts as empty and gets the toast.
                String input = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(input)) {
                    if (selectedType == 0) {
                        searchByQQ(input);
                    } else if (selectedType == 1) {
                        searchByAssistantId(input);
                    }
                } else {
                    Toast.makeText(SearchFriendActivity.this, "输入不能为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        typeSpinner = (Spinner) findViewById(R.id.spinner);
        // 建立Adapter并且绑定数据源
        typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, searchTypes);
        //绑定 Adapter到控件
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the input so an identifier typed for one kind is not sent as the other.
                searchInput.setText("");
                if (position == 0) {
                    searchInput.setHint("添加助手好友，请输入QQ号");
                } else if (position == 1) {
                    searchInput.setHint("添加助手好友，请输入助手ID");
                } else {
                    searchInput.setHint("");
                }
                selectedType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void openHomePage(String userId) {
        AccountMgr.PlatformAccountInfo currentUser = AccountMgr.getInstance().getPlatformAccountInfo();
        // With no current account info the id is compared against an empty string.
        String myselfId = currentUser == null ? "" : currentUser.userId;
        if (TextUtils.equals(userId, myselfId)) {
            // Either way, the home page opened is for the id that JsonUtils.parseUserId reads from
            // the given string.
            HomePageActivity.startHomePage(this, JsonUtils.parseUserId(userId));
        } else {
            HomePageActivity.startHomePage(this, JsonUtils.parseUserId(userId));
        }
    }

    private void searchByAssistantId(final String assistantId) {
        showProgress("正在查找...");
        // The typed text is converted with JsonUtils.parseAssistantId before it goes into the
        // request.
        GetUserInfoScene scene = new GetUserInfoScene(JsonUtils.parseAssistantId(assistantId));
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int status, String errMsg, JSONObject responseJson, Object extra) {
                // Hidden before the branch, so both success and failure dismiss the progress
                // indicator.
                hideProgress();
                // Success needs a zero errCode, a zero status and a "data" object in the reply;
                // anything else is treated as not found.
                if (errCode == 0 && status == 0 && responseJson.optJSONObject("data") != null) {
                    // Clearing the input and starting the next activity are posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchInput.setText("");
                            // The typed identifier is passed on, not a field taken from the reply.
                            openHomePage(assistantId);
                        }
                    });
                } else {
                    Toast.makeText(SearchFriendActivity.this, "没有查询到该助手ID信息", Toast.LENGTH_SHORT).show();
                }
            }
        });

        NetSceneQueue.getInstance().addScene(scene);
    }

    private void searchByQQ(String qq) {
        showProgress("正在查找...");
        GetUserByUinScene scene = new GetUserByUinScene(qq);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int status, String errMsg, final JSONObject responseJson, Object extra) {
                hideProgress();
                if (errCode == 0 && status == 0 && responseJson.optJSONObject("data") != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchInput.setText("");
                            // Here the id comes from the reply's data object, not from the typed
                            // text.
                            openHomePage(responseJson.optJSONObject("data").optString("userId"));
                        }
                    });
                } else {
                    // The message follows selectedType at the moment the reply arrives, which may
                    // differ from when the search was started.
                    if (selectedType == 0) {
                        Toast.makeText(SearchFriendActivity.this, "没有查询到该QQ号信息", Toast.LENGTH_SHORT).show();
                    } else if (selectedType == 1) {
                        Toast.makeText(SearchFriendActivity.this, "没有查询到该助手ID信息", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        NetSceneQueue.getInstance().addScene(scene);
    }
}
