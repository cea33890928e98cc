/*
 * Extends Role with profile-page display data such as battle options, streaks, and achievement and
 * skin counts. It adds no DBItem overrides, so the getDBInfo inherited from Role returns the
 * dbInfo built from Role.class.
 */
package com.tencent.gamehelper.model;

import com.tencent.gamehelper.ui.personhomepage.data.BattleTypeOption;
import com.tencent.gamehelper.ui.personhomepage.data.DNFTabModel;
import com.tencent.gamehelper.ui.personhomepage.data.StyledText;

import java.util.List;

/**
 * 角色模型
 */
public class RoleModel extends Role {

    public int moment; // 是否发过动态

    /**
     * These lists are not created here and stay null until assigned.
     */
    public List<BattleTypeOption> mBattleTypeOptionsList;// 对战类型列表
    public List<DNFTabModel> mDNFTabModelList;// dnf页属性列表
    public int straightWin;// 连胜
    public int straightLose;// 连负
    // 荣耀信息提示文案
    public String openTips;
    public String closeTips;
    public boolean isAddRole = false;// 是否点击添加角色按钮过来。
    public boolean isNoRole = false;// 是否没角色。

    public boolean isMatchHidden;
    public boolean canMatchHidden;
    public String achCnt;
    public String achTotal;
    public String totalSkinNum;
    public String totalHeroNum;
    public String heroNum;

    public String toolCount;
    public String equipQuality;
    public String skinNum;

    /**
     * Start as empty strings rather than null, like roleSummary below.
     */
    public String roleCardJSon = "";
    public String extraData = "";

    // 是否已经装扮过角色了
    public boolean isDecorcated = false;

    // 设置默认角色
    public boolean isDefaultRole = false;

    /**
     * Stays -1 until set, while the other ints here start at 0.
     */
    public int jobId = -1;

    public List<StyledText> mHonorModelList;

    public String titleQuality;
    public String title;

    public String roleSummary = "";
    public String powerDesc ;//战力
    public String weekGrade;//周排名
    public String weekRate;//胜率
    public String equipment;//装备
    public String equipmentEnhance;//装备强化
    public String totalMvpNum;//MVP次数
    public String totalSuperGodNum;// 拥有守护神个数

}
