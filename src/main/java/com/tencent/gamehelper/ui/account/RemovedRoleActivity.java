/*
 * Lists the roles removed for one game and lets the user restore one of them. onCreate reads
 * KEY_GAME_ID, queues a NetSceneRemovedRoles whose listener parses the reply into roleList, and
 * builds the ListView with an empty view. A tap on a row's opera view reaches onClick, which takes
 * the Role from the view's tag and opens a confirmation dialog. Confirming queues a
 * NetSceneRoleOperate with operation code 1, and on success the removed list is fetched again.
 */
package com.tencent.gamehelper.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.NetSceneRemovedRoles;
import com.tencent.gamehelper.netscene.NetSceneRoleOperate;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemovedRoleActivity extends BaseActivity implements View.OnClickListener {
   private View emptyView;
   private List<Role> roleList = new ArrayList();
   private int gameId;
   /**
    * Parsing runs in the callback itself; only the list swap, the adapter refresh and the
    * empty-text change are posted to the UI thread.
    */
   private OnNetEndListener removedRolesListener = new OnNetEndListener() {
      public void onNetEnd(int result, int returnCode, String message, JSONObject response, Object userData) {
         if(result == 0 && returnCode == 0) {
            final ArrayList roles = new ArrayList();

            // A JSONException stops parsing at the bad entry, but the roles parsed before it are
            // still shown; for example, a bad third item out of five leaves two rows.
            try {
               JSONArray data = response.getJSONArray("data");
               int count = data.length();

               for(int i = 0; i < count; ++i) {
                  roles.add(Role.parseRole(data.getJSONObject(i)));
               }
            } catch (JSONException e) {
               e.printStackTrace();
            }

            RemovedRoleActivity.this.runOnUiThread(new Runnable() {
               public void run() {
                  // The list is replaced rather than appended to, so a reload after a restore
                  // drops the restored role once the server no longer returns it.
                  RemovedRoleActivity.this.roleList.clear();
                  RemovedRoleActivity.this.roleList.addAll(roles);
                  RemovedRoleActivity.this.adapter.notifyDataSetChanged();
                  // The empty text starts GONE in initView and becomes visible only here, after a
                  // successful load yields no roles.
                  if(RemovedRoleActivity.this.roleList.size() == 0) {
                     RemovedRoleActivity.this.emptyView.findViewById(R.id.emptytext).setVisibility(View.VISIBLE);
                  }

               }
            });
         } else {
            RemovedRoleActivity.this.showToast(message);
         }

      }
   };
   private BaseAdapter adapter = new BaseAdapter() {
      public int getCount() {
         return RemovedRoleActivity.this.roleList.size();
      }

      public Object getItem(int position) {
         return RemovedRoleActivity.this.roleList.get(position);
      }

      public long getItemId(int position) {
         return position;
      }

      // The click listener and tag are set on every bind, so a recycled row carries the role it
      // now shows and not the one it showed before.
      public View getView(int position, View convertView, ViewGroup parent) {
         Role role = RemovedRoleActivity.this.roleList.get(position);
         if(convertView == null) {
            convertView = LayoutInflater.from(RemovedRoleActivity.this).inflate(R.layout.account_item_removed_view, null);
         }

         ImageView avatarView = (ImageView)ViewUtils.getViewById(convertView, R.id.avatar);
         TextView nameView = (TextView)ViewUtils.getViewById(convertView, R.id.role_name);
         TextView serverView = (TextView)ViewUtils.getViewById(convertView, R.id.role_server);
         TextView operaView = (TextView)ViewUtils.getViewById(convertView, R.id.opera);
         ImageLoader.getInstance().displayImage(role.f_roleIcon, avatarView, ImageOptions.defaultOptions);
         nameView.setText(role.f_roleName);
         // Server name, level and job are joined into one line; for a level string of 60 the text
         // reads the server name, then Lv60, then the job.
         serverView.setText(role.f_serverName + " Lv" + role.f_stringLevel + " " + role.f_roleJob);
         operaView.setOnClickListener(RemovedRoleActivity.this);
         operaView.setTag(role);
         return convertView;
      }
   };
   private ListView listView;

   private void loadRemovedRoles() {
      NetSceneRemovedRoles removedRolesScene = new NetSceneRemovedRoles(this.gameId);
      removedRolesScene.setListener(this.removedRolesListener);
      NetSceneQueue.getInstance().addScene(removedRolesScene);
   }

   private void initView() {
      this.listView = (ListView)this.findViewById(R.id.role_list);
      // The empty view is inserted at index 0 of the list's parent and registered with
      // setEmptyView, which switches visibility between it and the list by adapter count.
      this.emptyView = LayoutInflater.from(this).inflate(R.layout.role_empty_view, null);
      TextView emptyText = (TextView)this.emptyView.findViewById(R.id.emptytext);
      emptyText.setText("角色移除列表为空");
      ((ViewGroup)this.listView.getParent()).addView(this.emptyView, 0);
      this.listView.setEmptyView(this.emptyView);
      emptyText.setVisibility(View.GONE);
      this.listView.setAdapter(this.adapter);
   }

   private void showRestoreDialog(final Role role) {
      final CustomDialogFragment dialog = new CustomDialogFragment();
      dialog.setTitleText("提示");
      dialog.setMessageText("确定恢复角色吗？");
      // Only the right button is wired; it dismisses the dialog first, then shows progress while
      // the restore request runs.
      dialog.setRightClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            dialog.dismiss();
            RemovedRoleActivity.this.showProgress("恢复常用角色...");
            // The request takes uin, area and server from the role itself, because this activity
            // holds only the game id.
            NetSceneRoleOperate operateScene = new NetSceneRoleOperate(RemovedRoleActivity.this.gameId, role.f_roleId, role.f_uin, role.f_roleName, 1, role.f_areaId, role.f_serverId, role.f_stringLevel);
            operateScene.setOnNetEndListener(new OnNetEndListener() {
               public void onNetEnd(final int result, final int returnCode, final String message, final JSONObject response, Object userData) {
                  if(RemovedRoleActivity.this != null) {
                     RemovedRoleActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                           RemovedRoleActivity.this.hideProgress();
                           if(result == 0 && returnCode == 0) {
                              // On success the whole removed list is fetched again instead of the
                              // row being deleted locally.
                              RemovedRoleActivity.this.loadRemovedRoles();
                           } else {
                              RemovedRoleActivity.this.showToast(message);
                           }

                        }
                     });
                  }
               }
            });
            NetSceneQueue.getInstance().addScene(operateScene);
         }
      });
      dialog.show(this.getSupportFragmentManager(), "change_common_role");
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_removed_role);
      this.setTitle("角色移除库");
      // When there is no intent, or KEY_GAME_ID is missing and so read as -1, the activity
      // finishes with nothing loaded.
      if(this.getIntent() == null) {
         this.finish();
      } else {
         this.gameId = this.getIntent().getIntExtra("KEY_GAME_ID", -1);
         if(this.gameId == -1) {
            this.finish();
         } else {
            this.loadRemovedRoles();
            this.initView();
         }
      }
   }

   public void onClick(View view) {
      switch(view.getId()) {
      // Only the opera view registers this activity as its listener, and its tag is the Role set
      // in the adapter's getView.
      case R.id.opera:
         this.showRestoreDialog((Role)view.getTag());
         return;
      default:
      }
   }
}
