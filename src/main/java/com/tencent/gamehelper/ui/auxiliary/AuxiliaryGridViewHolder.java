/*
 * Holds the views of one grid cell: a container, an icon, a description text, a check box switch
 * and an exception icon, each bound by @ViewId to an id in the layout named by @LayoutId.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.base.annotation.view.LayoutId;
import com.tencent.base.ui.BaseViewHolder;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.utils.ViewId;

@LayoutId(R.layout.layout_auxiliary_grid_item)
public class AuxiliaryGridViewHolder extends BaseViewHolder {
    @ViewId(R.id.func_layout)
    public ViewGroup funcLayout;
    @ViewId(R.id.func_icon)
    public ImageView funcIcon;
    @ViewId(R.id.func_desc)
    public TextView funcDesc;
    @ViewId(R.id.func_switch)
    public CheckBox funcSwitch;
    @ViewId(R.id.exception_icon)
    public ImageView exceptionIcon;
}
