package com.tencent.gamehelper.ui.personhomepage.editor;

import android.support.v4.app.Fragment;

/**
 * An editor shown by EditActivity; the activity's save button calls save().
 */
public abstract class BaseEditFragment extends Fragment {
    protected abstract void save();
}
