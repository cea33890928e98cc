/*
 * Builds and binds the extra rows of the DNF home page list, taking the row kind from
 * fragment.getIndexOf(position). convertView is reused unless its tag is an Integer that differs
 * from this adapter's viewType. The first switch creates a view for each known kind: home page,
 * role card, honor, power, or the no-role layout. The second switch binds that view with data and
 * listeners from the fragment and callback, and builds a fresh view if the reused one has the
 * wrong class. Owner versus visitor is decided by comparing the page state's self and target user
 * ids. Each non-null result is tagged with viewType so the next call can test reuse.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.PlaceholderEntity;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.data.DNFTabModel;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageItem;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage.DNFHomePageView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.ui.personhomepage.view.BasePowerView;
import com.tencent.gamehelper.ui.personhomepage.view.HomePageViewBase;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.rolecard.RoleCardCallback;
import com.tencent.gamehelper.ui.rolecard.RoleCardListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates and binds the item views of the DNF personal home page.
 */
public class HomePageItemAdapter extends HomePageViewBase {
    public HomePageItemAdapter(Context context, Activity activity, int viewType) {
        super(context, activity, viewType);
    }

    @Override
    public View createExtraView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // This local viewType is the row kind for the position. this.viewType is the adapter's own
        // type, passed to the view factories and used as the reuse tag.
        int viewType = fragment.getIndexOf(position);
        //如果为复用view，需要判断各类型view是否复用
        boolean needCreateView = false;
        // A recycled view whose tag is a different Integer must be rebuilt. A missing or
        // non-Integer tag counts as reusable.
        if (convertView != null) {
            Object tag = convertView.getTag(R.id.homepage_convertview);
            if (tag != null && tag instanceof Integer) {
                if ((int)tag != this.viewType) {
                    needCreateView = true;
                }
            }
        }

        // The role count sets the role card's column count and style.
        int spanCount = fragment.getRoleCount();
        if (convertView == null || needCreateView) {
            switch (viewType) {
                case 24: // DNF home page
                    view = new DNFHomePageView(context, fragment);
                    break;
                case 17: // role card
                    view = BaseRoleCardView.create(this.viewType, spanCount, context);
                    break;
                case 18: // honor
                    view = BaseHonorView.create(context, this.viewType, parent);
                    break;
                case 19: // power
                    view = BasePowerView.create(context, this.viewType, parent);
                    break;
                case 31: // no role bound
                    view = LayoutInflater.from(context).inflate(R.layout.home_page_no_role_layout, parent, false);
                    break;
                // Unknown kinds keep the recycled view, which may be null. The second switch does
                // nothing for them, but a non-null view still gets the reuse tag.
                default:
                    view = convertView;
                    break;
            }
        } else {
            view = convertView;
        }
        if (null != view) {
            switch (viewType) {
                case 17:
                    BaseRoleCardView baseRoleCardView = null;
                    // Starts as an empty list, so an item without lines makes no bind call below.
                    List line = new ArrayList<>();
                    HomePageItem it = (HomePageItem) fragment.getItemAt(position);
                    if (it.lines != null) {
                        line = it.lines;
                    }

                    // A recycled view of another class is replaced with a new card rather than
                    // cast.
                    if (view instanceof BaseRoleCardView) {
                        baseRoleCardView = (BaseRoleCardView) view;
                    }

                    if (null == baseRoleCardView) {
                        baseRoleCardView = BaseRoleCardView.create(this.viewType, spanCount, context);
                    }
                    // The fragment must implement RoleCardCallback and the callback must implement
                    // RoleCardListener, or these casts throw ClassCastException.
                    baseRoleCardView.setCallback((RoleCardCallback) fragment);
                    HomePageState state = fragment.getPageState();
                    boolean isSelf = (state.selfUserId == state.targetUserId);
                    baseRoleCardView.setSelf(isSelf);
                    baseRoleCardView.setCardStyle(spanCount);
                    baseRoleCardView.setFragment(fragment);
                    baseRoleCardView.setListener(this.callback);
                    baseRoleCardView.setHeaderEnabled(this.headerEnabled);
                    baseRoleCardView.setListener((RoleCardListener) this.callback);

                    // The first entry of line is the header string passed separately to bind, and
                    // entries from index 1 on become the card's rows. For example, line [title, a,
                    // b] binds title with rows [a, b] and a size of 3.
                    List<Object> lines = new ArrayList<>();
                    for (int i = 1; i < line.size(); i++) {
                        lines.add(line.get(i));
                    }
                    // On the owner's page without a header, a placeholder row is added at the end.
                    if (isSelf && !headerEnabled) {
                        lines.add(new PlaceholderEntity());
                    }
                    // bind is skipped for an empty list, but render still runs.
                    if (line.size() > 0) {
                        baseRoleCardView.bind((String)line.get(0), this.viewType, line.size(), position, lines);
                    }
                    // subType 4 tags the card no_role. Any other subtype clears the tag, so a
                    // reused card does not keep an old one.
                    if (it.subType == 4) {
                        baseRoleCardView.setTag("no_role");
                    } else {
                        baseRoleCardView.setTag(null);
                    }
                    baseRoleCardView.render();
                    view = baseRoleCardView;
                    break;
                case 18:
                    BaseHonorView honorView = null;
                    if (view instanceof BaseHonorView) {
                        honorView = (BaseHonorView)view;
                    }

                    // BaseHonorView.create may return null, which the next check guards. The honor
                    // view is passed as its own root when binding.
                    if (null == honorView) {
                        honorView = BaseHonorView.create(context, this.viewType, parent);
                    }
                    if (honorView != null) {
                        honorView.setFragment(fragment);
                        honorView.onBindView(honorView);
                        view = honorView;
                    }
                    break;
                case 19:
                    BasePowerView powerView = null;
                    if (view instanceof BasePowerView) {
                        powerView = (BasePowerView)view;
                    }

                    if (null == powerView) {
                        powerView = BasePowerView.create(context, this.viewType, parent);
                    }
                    if (powerView != null) {
                        powerView.setFragment(fragment);
                        powerView.setListener(callback);
                        // The power view is passed as its own root, so DNFPowerView looks up its
                        // child ids inside it.
                        powerView.onBindView(position, powerView);
                        view = powerView;
                    }
                    break;
                case 24:
                    // These defaults survive only when there are no roles. With roles they are
                    // replaced by the first role's tab models, which can leave them empty.
                    List<String> tabNames = new ArrayList<>();
                    List<String> tabKeys = new ArrayList<>();
                    tabNames.add("成就");
                    tabNames.add("战力");
                    tabNames.add("资产");

                    tabKeys.add("achieve");
                    tabKeys.add("fight");
                    tabKeys.add("money");

                    HomePageState state1 = fragment.getPageState();
                    // Only a view that really is a DNFHomePageView receives the user id and role
                    // data; a recycled or default view may be something else.
                    if (view instanceof DNFHomePageView) {
                        ((DNFHomePageView)view).setUserId(state1.targetUserId);
                    }
                    List<Role> roleList = fragment.getRoles();
                    if (roleList.size() > 0) {
                        RoleModel roleModel = (RoleModel)roleList.get(0);
                        if (!roleList.isEmpty() && roleModel != null) {
                            // The tabs are cleared even when mDNFTabModelList is null, so a role
                            // without tab models ends up with no tabs.
                            tabNames.clear();
                            tabKeys.clear();
                            List<DNFTabModel> modelList = roleModel.mDNFTabModelList;
                            if (modelList != null) {
                                for (DNFTabModel dnfTabModel : modelList) {
                                    tabNames.add(dnfTabModel.name);
                                    tabKeys.add(dnfTabModel.key);
                                }
                            }

                            if (view instanceof DNFHomePageView) {
                                ((DNFHomePageView)view).updateRole(roleModel);
                            }
                        }
                        // Until the role card reports ready, tabs are sent only for a role with a
                        // positive id and at least one tab, with onTabSelected called first. Once
                        // ready, the view is refreshed instead and its tabs are left unchanged.
                        if (!callback.isRoleCardReady()) {
                            if (view instanceof DNFHomePageView && tabNames.size() > 0 && tabKeys.size() > 0
                                    && roleModel != null && roleModel.f_roleId > 0) {
                                callback.onTabSelected();
                                ((DNFHomePageView)view).updateTabs(tabNames, tabKeys);
                            }
                        } else {
                            if (view instanceof DNFHomePageView) {
                                ((DNFHomePageView)view).pullToRefresh();
                            }
                        }
                    } else {
                        // Without roles the three default tabs are still in place, so the size
                        // checks pass.
                        if (view instanceof DNFHomePageView && tabNames.size() > 0 && tabKeys.size() > 0) {
                            ((DNFHomePageView)view).updateTabs(tabNames, tabKeys);
                        }
                    }
                    break;
                case 31:
                    View bindRoleBtn = view.findViewById(R.id.binding_role_btn);
                    TextView text = view.findViewById(R.id.text);
                    HomePageState state2 = fragment.getPageState();
                    // The owner gets the bind button, with the fragment as its click listener,
                    // plus a prompt to bind. A visitor gets only a message and no button.
                    if (state2.selfUserId == state2.targetUserId) {
                        bindRoleBtn.setVisibility(View.VISIBLE);
                        bindRoleBtn.setOnClickListener(fragment);
                        text.setText("你还没绑定角色信息，快去绑定查看吧！");
                    } else {
                        bindRoleBtn.setVisibility(View.GONE);
                        text.setText("TA还没绑定角色信息！");
                    }
                    break;
            }
            // The reuse check at the start of this method compares convertView's tag against
            // this.viewType, the value stored here.
            view.setTag(R.id.homepage_convertview, this.viewType);
        }
        return view;
    }
}
