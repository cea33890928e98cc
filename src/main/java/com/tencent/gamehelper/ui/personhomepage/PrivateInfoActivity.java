/*
 * Personal profile screen that shows the stored nickname and sex, a grid of head icons, and the
 * roles of the currently selected game. Name and sex taps open EditActivity, and head or role taps
 * open the image select layout. That layout holds a callback which uploads the chosen picture,
 * either as a head icon or as the chosen role's icon. mClickHeadOrRole and mClickRoleId record
 * which target is in use. They are saved with the pending image path, and on restore the matching
 * callback is put back. Storage and game-change events registered in onCreate rerun refreshProfile
 * on the UI thread until onDestroy drops them.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.GetUserInfoScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.RoleCardScene;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.clipimage.ImageCropper;
import com.tencent.gamehelper.ui.clipimage.ImageSelectCallback;
import com.tencent.gamehelper.ui.clipimage.ImageSelectLayout;
import com.tencent.gamehelper.ui.personhomepage.editor.EditActivity;
import com.tencent.gamehelper.ui.personhomepage.view.HeadIconGridView;
import com.tencent.gamehelper.ui.skin.SkinManager;
import com.tencent.gamehelper.upload.ImageUploadTask;
import com.tencent.gamehelper.upload.ImageUploader;
import com.tencent.gamehelper.upload.UploadCallback;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PrivateInfoActivity extends BaseActivity implements View.OnClickListener, EventListener {

    private AccountMgr.PlatformAccountInfo mPlatformAccountInfo;
    private String nickname;
    private int sex;
    /**
     * Carries the pending image path and the selection target between instances. It is nested
     * under the key "PrivateInfoActivity" on save and read again in onActivityResult for the image
     * path.
     */
    private Bundle mStateBundle = new Bundle();
    /**
     * true means the current image selection is for a head icon. false means it is for the icon of
     * the role in mClickRoleId.
     */
    private boolean mClickHeadOrRole;
    private String mClickRoleId;
    private HeadIconGridView mHeadIconView;
    private ImageSelectLayout mImageSelectLayout;
    /**
     * The head callback is built once and then reused. The role callback is rebuilt for every role
     * id, because that id is captured inside it.
     */
    private ImageSelectCallback mHeadCropCallback;
    private ImageSelectCallback mRoleCropCallback;
    private ListView mRoleList;
    /**
     * refreshProfile replaces this list rather than filling it. Because mRoleAdapter reads the
     * field each time, notifyDataSetChanged is enough to show the new list.
     */
    private List<Role> mRoles = new ArrayList<Role>();
    private EventCenter2 mEventRegistry;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path lives in mStateBundle so that onActivityResult, which reads it from there, can
        // still pass it to the cropper after the activity is recreated.
        mStateBundle.putString("KEY_CROP_IMAGE_RESULT_PATH", mImageSelectLayout.getImagePath());
        mStateBundle.putBoolean("mClickHeadOrRole", mClickHeadOrRole);
        mStateBundle.putString("mClickRoleId", mClickRoleId);
        outState.putBundle("PrivateInfoActivity", mStateBundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The saved bundle replaces the field wholesale, so whatever the previous instance
            // stored becomes current here.
            mStateBundle = savedInstanceState.getBundle("PrivateInfoActivity");
            if (mStateBundle != null) {
                mClickHeadOrRole = mStateBundle.getBoolean("mClickHeadOrRole");
                ImageSelectCallback imageSelectCallback;
                // The role id is only read back for a role selection. A head selection always uses
                // the single shared head callback.
                if (mClickHeadOrRole) {
                    imageSelectCallback = getHeadCropCallback();
                } else {
                    mClickRoleId = mStateBundle.getString("mClickRoleId");
                    imageSelectCallback = getRoleCropCallback(mClickRoleId);
                }

                // mImageSelectLayout is set in onCreate, which runs before restore. The matching
                // callback is reattached so that a selection finishing after recreation still
                // uploads to the right target.
                if (mImageSelectLayout != null) {
                    mImageSelectLayout.setCallback(imageSelectCallback);
                }
            }
        }
    }

    View.OnClickListener headIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mHeadIconView.isAddItem(v)) {
                // Adding is allowed while getIconCount() returns 10 or less. For example, 10 still
                // opens the selector, and 11 shows the limit toast.
                if (mHeadIconView.getIconCount() <= 10) {
                    mClickHeadOrRole = true;
                    mImageSelectLayout
                            .setCallback(getHeadCropCallback())
                            .show();
                } else {
                    PrivateInfoActivity.this.showToast("头像数量已达上限！");
                }

            } else {
                // A tap on any other cell previews the head icon at that cell's position in the
                // grid.
                int pos = mHeadIconView.indexOfIcon(v);
                previewHeadAt(pos);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_info);
        // The action bar is hidden, and the layout supplies its own back control
        // (private_info_back), which onClick maps to finish().
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Listeners are registered before any data is loaded, so storage changes made while the
        // first refresh runs still trigger a later refresh.
        mEventRegistry = new EventCenter2();
        mEventRegistry.registerListener(EventId.ON_STG_APPCONTACT_ADD, this);
        mEventRegistry.registerListener(EventId.ON_STG_APPCONTACT_MOD, this);
        mEventRegistry.registerListener(EventId.ON_STG_APPCONTACT_DEL, this);
        mEventRegistry.registerListener(EventId.ON_STG_ROLE_ADD,this);
        mEventRegistry.registerListener(EventId.ON_STG_ROLE_MOD, this);
        mEventRegistry.registerListener(EventId.ON_STG_ROLE_DEL, this);
        mEventRegistry.registerListener(EventId.ON_GAME_SELECT_CHANGED, this);

        findViewById(R.id.name_item).setOnClickListener(this);
        findViewById(R.id.sex_item).setOnClickListener(this);
        findViewById(R.id.private_info_back).setOnClickListener(this);

        mRoleList = (ListView) findViewById(R.id.role_list);
        mRoleList.setOnItemClickListener(mRoleItemClickListener);
        mRoleList.setAdapter(mRoleAdapter);

        mPlatformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();

        mHeadIconView = (HeadIconGridView) findViewById(R.id.headicon_view);
        // The account's userId selects whose head icons the grid loads. The click listener
        // receives both add taps and icon taps.
        mHeadIconView.init(mPlatformAccountInfo.userId, this, headIconClickListener);

        mImageSelectLayout = (ImageSelectLayout) findViewById(R.id.image_select_layout);
        mImageSelectLayout.init(this);

        final ScrollView sv = (ScrollView) findViewById(R.id.scrollview);
        // Posted so that scrolling to the top runs after the first layout pass, when the content
        // size is known.
        sv.post(new Runnable() {
            @Override
            public void run() {
                sv.scrollTo(0, 0);
            }
        });

        // refreshProfile shows what is stored locally right away. requestProfile only queues a
        // fetch and updates no views itself. The screen changes again when a storage event reaches
        // eventProc.
        refreshProfile();
        requestProfile();

        // The skin is applied last, after every view in the layout exists. A game change applies
        // it again in eventProc.
        SkinManager.getInstance().applySkin(R.layout.activity_private_info, getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.private_info_back:
            	finish();
                break;
            case R.id.name_item:
                openNameEditor();
                break;
            case R.id.sex_item:
                openSexEditor();
                break;
        }
    }

    private void openNameEditor() {
        Intent it = new Intent(PrivateInfoActivity.this, EditActivity.class);
        it.putExtra("userId",mPlatformAccountInfo.userId);
        it.putExtra("title", getResources().getString(R.string.private_name));
        // Type 1 opens the name editor and type 2 the sex editor. Both receive the current
        // nickname and the raw sex code.
        it.putExtra("type", 1);
        it.putExtra("nickname", nickname);
        it.putExtra("sex", sex);
        startActivity(it);
    }

    private void openSexEditor() {
        Intent it = new Intent(PrivateInfoActivity.this, EditActivity.class);
        it.putExtra("userId",mPlatformAccountInfo.userId);
        it.putExtra("title", getResources().getString(R.string.private_sex));
        it.putExtra("type", 2);
        it.putExtra("nickname", nickname);
        it.putExtra("sex", sex);
        startActivity(it);
    }

    /*
    *
    * 刷新界面
    * */
    private void refreshProfile() {
        showAppContactInfo();
        mHeadIconView.loadIcons();
        // The role list always follows the game id stored in user config, so a game change
        // followed by a refresh shows that game's roles.
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        mRoles = RoleManager.getInstance().getRolesByGameId(gameId);
        mRoleAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Removing every listener stops storage and game events from refreshing this activity
        // after it is destroyed.
        super.onDestroy();
        mEventRegistry.unregisterAll();
    }

    private AdapterView.OnItemClickListener mRoleItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The role comes from the adapter by position, which is the same index into mRoles.
            BaseAdapter ad = (BaseAdapter) parent.getAdapter();
            Role item = (Role) ad.getItem(position);
            selectRole(item);
        }
    };

    //选择角色
    public void selectRole(Role role) {
        // The id is kept as a String because it is saved in the state bundle and handed to the
        // role upload callback, which converts it back with JsonUtils.toLong.
        mClickRoleId = String.valueOf(role.f_roleId);
        mClickHeadOrRole = false;
        mImageSelectLayout
                .setCallback(getRoleCropCallback(mClickRoleId))
                .show();
    }

    BaseAdapter mRoleAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mRoles.size();
        }

        @Override
        public Object getItem(int position) {
            return mRoles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list position doubles as the item id. The ids therefore change whenever mRoles
            // is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(PrivateInfoActivity.this);
                // Rows are inflated only when no recycled view is offered. A reused row gets all
                // three fields set again below.
                view = inflater.inflate(R.layout.item_role_icon_edit, null);
            }
            Role item = (Role) getItem(position);
            TextView name = (TextView) ViewUtils.findView(view, R.id.name);
            TextView main = (TextView) ViewUtils.findView(view, R.id.main);
            ImageView icon = (ImageView) ViewUtils.findView(view, R.id.icon);
            name.setText(item.f_roleName);
            // The "main" label is visible only for the main role and is hidden with GONE on every
            // other row.
            if (item.f_isMainRole) {
                main.setVisibility(View.VISIBLE);
            } else {
                main.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(item.f_roleIcon, icon);
            return view;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded. The saved image path is given to the cropper
        // before handleActivityResult runs.
        if(resultCode == Activity.RESULT_OK){
            ImageCropper ic = mImageSelectLayout.getImageCropper();
            if(ic != null){
                ic.setImagePath(mStateBundle.getString("KEY_CROP_IMAGE_RESULT_PATH"));
                ic.handleActivityResult(requestCode, resultCode, data);
            }
        }

    }

    //显示联系人信息
    private void showAppContactInfo(){
        // The contact is looked up by the account's userId converted to long. When no contact is
        // stored, the name and sex views keep their old text.
        AppContact app = AppContactManager.getInstance().getAppContact(JsonUtils.toLong(mPlatformAccountInfo.userId));
        if(app != null){
            TextView nick_name = (TextView) findViewById(R.id.nick_name); //昵称
            TextView user_sex = (TextView) findViewById(R.id.user_sex);   //性别
            // An empty stored nickname falls back to the "nickname" value in AppPrefs. The result
            // is also kept in the field for the editors.
            if(TextUtils.isEmpty(app.f_nickname)){
                nickname = AppPrefs.getInstance().getString("nickname");
            }else{
                nickname = app.f_nickname;
            }
            nick_name.setText(nickname);
            sex = app.f_sex;
            String psex;
            // Sex code 1 shows male and 2 shows female. Any other value, including 0, shows
            // unknown, while the raw code stays in the sex field.
            switch (app.f_sex){
                case 1:
                    psex = getResources().getString(R.string.male);
                    break;
                case 2:
                    psex = getResources().getString(R.string.female);
                    break;
                default:
                    psex = getResources().getString(R.string.sex_unknown);
                    break;
            }
            user_sex.setText(psex);
        }
    }

    //请求个人信息
    private void requestProfile() {
        // Without account info no fetch is queued, and the screen keeps its locally stored data.
        if (mPlatformAccountInfo != null) {
            GetUserInfoScene netScene = new GetUserInfoScene(JsonUtils.toLong(mPlatformAccountInfo.userId));
            NetSceneQueue.getInstance().push(netScene);
        }
    }

    //预览头像
    private void previewHeadAt(int index){
        Intent intent = new Intent(this, HeadPagerActivity.class);
        // Preview type 1 with the tapped index. The userId is passed as a String through string
        // concatenation.
        intent.putExtra("IMG_PREVIEW_TYPE", 1);
        intent.putExtra("IMG_PREVIEW_INDEX", index);
        intent.putExtra("userId",""+mPlatformAccountInfo.userId);
        startActivity(intent);
    }

    private ImageSelectCallback getHeadCropCallback(){
        // The head callback is created lazily once. The selector's code decides which statistic is
        // reported: 10001 reports a head upload and 10002 a role upload. Other codes report
        // nothing.
        if(mHeadCropCallback == null){
            mHeadCropCallback = new ImageSelectCallback() {
                @Override
                public void onImageSelected(final int code, String filePath) {
                    ImageUploader iu = new ImageUploader(PrivateInfoActivity.this, filePath);
                    iu.setCallback(new UploadCallback() {
                        @Override
                        public void onUploadSuccess() {
                            // After a successful upload the grid is refreshed before the statistic
                            // is reported.
                            mHeadIconView.refresh();
                            if(code == 10001) {
                                StatReporter.reportHeadUploadSuccess();
                            }
                            else if(code == 10002) {
                                StatReporter.reportRoleUploadSuccess();
                            }
                        }

                        @Override
                        public void onUploadCancel() {
                            if(code == 10001) {
                                StatReporter.reportHeadUploadCancel();
                            }
                            else if(code == 10002) {
                                StatReporter.reportRoleUploadCancel();
                            }
                        }

                        @Override
                        public void onUploadResult(JSONObject result) {
                        }
                    });
                    iu.start();

                }
            };
        }
        return mHeadCropCallback;
    }

    private ImageSelectCallback getRoleCropCallback(final String id){
        // A new callback is made on every call, so the role id captured for the upload is always
        // the one passed in. It overwrites the previous role callback.
        mRoleCropCallback = new ImageSelectCallback() {
            @Override
            public void onImageSelected(int code, String filePath) {
                ImageUploadTask task = new ImageUploadTask(PrivateInfoActivity.this, filePath,id);
                task.setCallback(new UploadCallback() {
                    @Override
                    public void onUploadSuccess() {
                        // After a role icon upload succeeds, a RoleCardScene is queued for the
                        // current game and that role, with 3 as the third argument.
                        int mGameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
                        RoleCardScene cardScene = new RoleCardScene(mGameId,JsonUtils.toLong(id),3);
                        NetSceneQueue.getInstance().push(cardScene);
                    }

                    @Override
                    public void onUploadCancel() {
                    }

                    @Override
                    public void onUploadResult(JSONObject result) {
                    }
                });
                task.start();
            }
        };
        return mRoleCropCallback;
    }

    @Override
    public void eventProc(EventId id, Object param) {
        // Contact and role storage changes both rerun refreshProfile, posted to the UI thread
        // because it updates views.
        switch (id) {
            case ON_STG_APPCONTACT_ADD:
            case ON_STG_APPCONTACT_MOD:
            case ON_STG_APPCONTACT_DEL:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PrivateInfoActivity.this.refreshProfile();
                    }
                });
                break;
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_DEL:
            case ON_STG_ROLE_MOD:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PrivateInfoActivity.this.refreshProfile();
                    }
                });
                break;
            // A game change re-applies the skin and reloads the profile and role list.
            case ON_GAME_SELECT_CHANGED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SkinManager.getInstance().applySkin(R.layout.activity_private_info,getWindow().getDecorView());
                        PrivateInfoActivity.this.refreshProfile();
                    }
                });
            default:
                break;
        }
    }
}
