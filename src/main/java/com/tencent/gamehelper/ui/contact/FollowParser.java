package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.model.AppContact;

import java.util.ArrayList;
import java.util.List;

/** App users near the signed-in user (category type 7): the rows the screen parsed into the ContactCache. */
public class FollowParser extends ContactListPage<AppContact> {
    @Override
    public List<Object> loadItems() {
        List<Object> ret = new ArrayList<Object>();
        if (callback != null) {
            ret.addAll(callback.getItems());
        }
        return ret;
    }
}
