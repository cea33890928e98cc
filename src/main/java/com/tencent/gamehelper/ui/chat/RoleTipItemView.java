/*
 * Draws a chat row announcing a role: the message text, prefixed by that role's name, which is
 * underlined and can be tapped. The role id and name come from the JSON in the message's f_data
 * field, and tapping the name opens that role's attribute page paired with the user's current
 * role.
 */
package com.tencent.gamehelper.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.utils.ImageOptions;

import org.json.JSONObject;

public class RoleTipItemView extends ChatItemView {

    private TextView contentView;
    private TextView nameView2;

    public RoleTipItemView(Context context) {
        super(context);
    }

    @Override
    protected void updateView() {
        boolean sendRoleName = false;
        if (chatData != null && chatData.msgInfo != null) {
            MsgInfo msginfo = chatData.msgInfo;
            String ticket = "";
            // Clears the name and tags it with Integer 0 before parsing, so a recycled row never
            // keeps a previous role; the click listener only acts on a Long tag, so a failed parse
            // leaves the name inert.
            nameView2.setText(ticket);
            nameView2.setTag(R.id.role_id,0);
            nameView2.setOnClickListener(clickListener);

            // Any parse failure, including a null f_data, is caught and leaves sendRoleName false.
            try{
                JSONObject jObject = new JSONObject(msginfo.f_data);
                long roleId = jObject.optLong("roleId", -1);
                String roleName = jObject.optString("roleName", "");
                nameView2.setText("" + roleName);
                nameView2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                nameView2.setTag(R.id.role_id,roleId);
                nameView2.setOnClickListener(clickListener);
                sendRoleName = true;
            }catch (Exception e) {
                e.printStackTrace();
            }

            // Emoji are drawn at 15 dp, matching the text size.
            int emojiSize = ImageOptions.dpToPx(getContext(), 15);
            // Two leading spaces are added only when the role name was set.
            CharSequence s = EmojiParser.parse(""+(sendRoleName?"  ": "")+ msginfo.f_content + "", msginfo.f_emojiLinks,
                    emojiSize, emojiSize);
            contentView.setText(s);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.roletip_msg;
    }

    @Override
    protected void initView() {
        contentView = (TextView) findViewById(R.id.message);
        nameView2 = (TextView) findViewById(R.id.rolenametip);
    }

    /**
     * Does nothing unless the tag is a Long role id, the context is an Activity and there is a
     * current role.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag(R.id.role_id)!=null && view.getTag(R.id.role_id) instanceof Long) {
                long roleId = (long)view.getTag(R.id.role_id);
                if (getContext() instanceof Activity){
                    Role currentRole = AccountMgr.getInstance().getCurrentRole();
                    if (currentRole!=null) {
                        BaseChatFragment.openRoleAttributes((Activity) getContext(), roleId,currentRole.f_roleId);
                    }
                }
            }
        }
    };
}
