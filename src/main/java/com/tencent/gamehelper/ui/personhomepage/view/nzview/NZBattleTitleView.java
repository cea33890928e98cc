/*
 * Title row of the NZ battle record that shows a win or loss streak badge. bindView reads the
 * inherited fragment to learn whether the header is expanded and which roles exist. The first
 * role's card JSON then goes to showStreak, which picks text color, padding and background from
 * the streak counts.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nzview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * NZ的对战记录头部
 */

public class NZBattleTitleView extends BaseBattleTitleView{

    /**
     * Badge showing the current win or loss streak; bindView assigns it.
     */
    private TextView streakView;

    public NZBattleTitleView(Context context, int currentType, ViewGroup root) {
        super(context, currentType, root);
    }

    @Override
    public int getLayoutId() {
        return R.layout.nz_recent_game_title_layout;
    }

    @Override
    public void bindView(View view) {
        streakView = (TextView) ViewUtils.findView(view,R.id.nz_win_fail_streak);
        // A collapsed header hides the badge and skips parsing; when expanded it is parsed only if
        // at least one role exists.
        boolean isHeaderExpanded = fragment.isHeaderExpanded();
        if(!isHeaderExpanded){
            streakView.setVisibility(GONE);
        }
        List<Role> roles = fragment.getRoles();
        if(roles.size()>0 && isHeaderExpanded){
            // The first role is cast to RoleModel to read its card JSON.
            RoleModel roleModel = (RoleModel) roles.get(0);
            if(roleModel != null){
                showStreak(roleModel.roleCardJSon);
            }
        }
    }

    /**
     * 展示连胜或连败
     */
    private void showStreak(String jsonString){
        // Reads the "data" object; optInt yields 0 for a missing key. A win streak takes
        // precedence over a loss streak, and both being 0 hides the badge. Any parse error is
        // caught and printed, leaving the badge as it was.
        if(streakView != null){
            try {
                int streak;
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject data = jsonObject.getJSONObject("data");
                int winStreak = data.optInt("straightWin");
                int failStreak = data.optInt("straightLose");
                // Top padding is always 16dp. Right padding shrinks with digit count: 7 gets 8dp,
                // 12 gets 3dp, 150 gets 0.
                int padding = ImageOptions.dpToPx(context,16);
                int sRightPadding = ImageOptions.dpToPx(context,8);
                int mRightPadding = ImageOptions.dpToPx(context,3);
                if(winStreak > 0){
                    //亮背景
                    streakView.setTextColor(Color.parseColor("#f95a08"));
                    //连胜
                    streak = winStreak;
                    streakView.setText(""+streak);
                    if(streak < 10){
                        streakView.setPadding(0,padding,sRightPadding,0);
                    }else if(streak < 100){
                        streakView.setPadding(0,padding,mRightPadding,0);
                    }else{
                        streakView.setPadding(0,padding,0,0);
                    }
                    streakView.setVisibility(VISIBLE);
                    streakView.setBackgroundResource(R.drawable.nz_win_streak);
                }
                else if(failStreak > 0){
                    //灰背景
                    streakView.setTextColor(Color.parseColor("#353329"));
                    //连败
                    streak = failStreak;
                    streakView.setText(""+streak);
                    // Loss streaks use the same padding steps as wins, with a darker text color
                    // and the loss background.
                    if(streak < 10){
                        streakView.setPadding(0,padding,sRightPadding,0);
                    }else if(streak < 100){
                        streakView.setPadding(0,padding,mRightPadding,0);
                    }else{
                        streakView.setPadding(0,padding,0,0);
                    }
                    streakView.setVisibility(VISIBLE);
                    streakView.setBackgroundResource(R.drawable.nz_fail_streak);
                }else{
                    streakView.setVisibility(GONE);
                }
            }catch (Exception e){e.printStackTrace();}
        }
    }
}
