package com.tencent.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.base.annotation.view.LayoutId;
import com.tencent.gamehelper.utils.ViewInjector;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are holders of type H: the holder class (the first type argument of
 * the subclass) is created per row, its layout inflated (the layout id given to the constructor,
 * else the holder's LayoutId) and its ViewId fields filled; bindView then shows item T in it.
 */
public abstract class BaseListAdapter<H extends BaseViewHolder, T> extends BaseAdapter {
    protected Context context;
    protected List<T> dataList = new ArrayList<>();
    private int layoutId;

    public BaseListAdapter() {
    }

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public BaseListAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.dataList = list;
        this.layoutId = layoutId;
    }

    public abstract void bindView(H holder, T item, int position);

    /** Sectioned rows hold their own click targets, so the row itself is not selectable. */
    protected boolean isSectioned() {
        return false;
    }

    public void setData(List<T> list) {
        dataList = list == null ? new ArrayList<T>() : list;
    }

    public List<T> getData() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !isSectioned();
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSectioned();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        // A row drawn off screen (getView(i, null, null)) inflates with the context of earlier rows.
        if (parent != null && context == null) {
            context = parent.getContext();
        }
        if (convertView == null) {
            holder = createHolder(parent);
            if (holder.itemView == null) {
                int layout = layoutId;
                if (layout == 0) {
                    LayoutId annotation = holder.getClass().getAnnotation(LayoutId.class);
                    if (annotation == null) {
                        throw new IllegalStateException(holder.getClass().getName() + " names no layout");
                    }
                    layout = annotation.value();
                }
                holder.itemView = LayoutInflater.from(parent != null ? parent.getContext() : context).inflate(layout, parent, false);
                ViewInjector.inject(holder, holder.itemView);
            }
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        bindView(holder, getItem(position), position);
        return convertView;
    }

    /** A holder of the subclass's first type argument, made with the parent when it takes one. */
    @SuppressWarnings("unchecked")
    private H createHolder(ViewGroup parent) {
        Class<?> c = getClass();
        while (c.getSuperclass() != BaseListAdapter.class) {
            c = c.getSuperclass();
        }
        Class<H> holderClass = (Class<H>) ViewHolder.class;
        Type type = c.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                holderClass = (Class<H>) arg;
            }
        }
        try {
            try {
                Constructor<H> constructor = holderClass.getDeclaredConstructor(ViewGroup.class);
                constructor.setAccessible(true);
                return constructor.newInstance(parent);
            } catch (NoSuchMethodException e) {
                Constructor<H> constructor = holderClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + holderClass.getName(), e);
        }
    }
}
