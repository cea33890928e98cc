/*
 * Lays out grouped data as one flat list in which each section takes one header position followed
 * by its items. Subclasses supply the section count, the item count of each section and the views.
 * This class maps a flat position to its section and to its index within that section, and caches
 * both, along with the counts, in sparse arrays. The caches are cleared only through
 * notifyDataSetChanged and notifyDataSetInvalidated, so a subclass must call one of them after its
 * data changes. View types are numbered with item types first, then section headers, sub headers
 * and footers.
 */
package com.tencent.gamehelper.ui.adapter;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.gamehelper.view.PinnedHeaderListView;

/**
 * 可以分段、可添加Header和Footer的列表Adapter
 */
public abstract class SectionedAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderProvider {
    
    public static class SectionPosition {
        public int value;
    }
    
    public static int TYPE_ITEM = 0;
    
    public static int TYPE_SUB_HEADER = 2;
    public static int TYPE_FOOTER = 3;
    public static int TYPE_EXTRA = 4;
    /**
     * Static and never changed here, so section headers take the first type after the item types
     * unless getSectionViewType is overridden.
     */
    private static int sectionViewType = 0;
    
    private SparseIntArray sectionForPosition = new SparseIntArray();
    private SparseIntArray positionInSection = new SparseIntArray();
    private SparseIntArray sectionItemCounts = new SparseIntArray();
    
    /**
     * -1 marks the value as not yet computed; the same holds for cachedSectionCount.
     */
    private int cachedCount = -1;
    
    private int cachedSectionCount = -1;
    
    @Override
    public void notifyDataSetChanged() {
        sectionForPosition.clear();
        positionInSection.clear();
        sectionItemCounts.clear();
        cachedCount = -1;
        cachedSectionCount = -1;
        super.notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetInvalidated() {
        sectionForPosition.clear();
        positionInSection.clear();
        sectionItemCounts.clear();
        cachedCount = -1;
        cachedSectionCount = -1;
        super.notifyDataSetInvalidated();
    }
    
    /** 重写getCount()，返回所有的项（item）总和 */
    @Override
    public final int getCount() {
        // With no sections the count comes from getEmptyCount and is not cached.
        if(getCachedSectionCount() == 0){
            return getEmptyCount();
        }
        if (cachedCount >= 0) {
            return cachedCount;
        }
        int total = 0;
        for (int i = 0; i < getCachedSectionCount(); i++) {
            // Each section adds one row for its header, so sections of 2 and 3 items give 3 + 4 =
            // 7 rows.
            total += getCachedSectionItemCount(i) + 1;
        }
        cachedCount = total;
        return total;
    }
    
    /** 返回type为TYPE_FOOTER、TYPE_SUB_HEADER时，也可以返回所返回的Item类型的实例 */
    @Override
    public final Object getItem(int position) {
        return getItemAt(getSectionForPosition(position), getPositionInSection(position), position);
    }
    
    @Override
    public final long getItemId(int position) {
        return getItemIdAt(getSectionForPosition(position), getPositionInSection(position));
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return isSectionHeader(position) ? getSectionView(getSectionForPosition(position), convertView, parent)
                : getItemView(getSectionForPosition(position), getPositionInSection(position), position, convertView,
                        parent);
    }
    
    @Override
    public final int getItemViewType(int position) {
        int type;
        if (isSectionHeader(position)) {
            // With the default counts of 1, items use type 0, section headers 1, sub headers 2 and
            // footers 3, which matches getViewTypeCount of 4. Any other type the subclass reports
            // goes through getItemType.
            type = getItemViewTypeCount() + getSectionViewType(getSectionForPosition(position));
        } else {
            int t = getItemViewTypeAt(getSectionForPosition(position), getPositionInSection(position), position);
            if (t == TYPE_SUB_HEADER) {
                type = getItemViewTypeCount() + getSectionViewType(getSectionForPosition(position)) + getFooterViewTypeCount();
            } else if (t == TYPE_FOOTER) {
                type = getItemViewTypeCount() + getSectionViewType(getSectionForPosition(position)) + getFooterViewTypeCount() + getSectionViewTypeCount();
            } else {
                type = getItemType(getSectionForPosition(position), getPositionInSection(position));
            }
        }
        return type;
    }
    
    @Override
    public final int getViewTypeCount() {
        return getItemViewTypeCount() + getHeaderViewTypeCount() + getFooterViewTypeCount() + getSectionViewTypeCount();
    }
    
    /** 取得所在段落的指针 */
    @Override
    public final int getSectionForPosition(int position) {
        // Walks the sections, each spanning its items plus one header. With sections of 2 and 3
        // items, section 0 covers positions 0 to 2 and section 1 covers 3 to 6, so position 4
        // gives 1; a position past the end gives -1 and is not cached.
        int value = sectionForPosition.get(position, -1);
        if (value != -1) {
            return value;
        }
        
        int section = 0;
        int pos = 0;
        for (int i = 0; i < getCachedSectionCount(); i++) {
            value = pos + getCachedSectionItemCount(i) + 1;
            if (position >= pos && position < value) {
                section = i;
                sectionForPosition.put(position, section);
                return i;
            }
            pos = value;
        }
        
        return -1;
    }
    
    /** 取得在段落中的位置 */
    public int getPositionInSection(int position) {
        int value = positionInSection.get(position, -1);
        if (value != -1) {
            return value;
        }
        
        int pos = 0;
        for (int i = 0; i < getCachedSectionCount(); i++) {
            value = pos + getCachedSectionItemCount(i) + 1;
            if (position >= pos && position < value) {
                // A header yields -1 and items count from 0, so in the example above position 4
                // gives 0. Because -1 is also the miss marker, header results are computed again
                // on each call.
                value = position - pos - 1;
                positionInSection.put(position, value);
                return value;
            }
            pos = value;
        }
        return -1;
    }
    
    @Override
    public final boolean isSectionHeader(int position) {
        // True only when the position equals a section start; the loop stops early once it has
        // passed the position.
        boolean result = false;
        
        int pos = 0;
        for (int i = 0; i < getCachedSectionCount(); i++) {
            if (position == pos) {
                result = true;
                break;
            } else if (position < pos) {
                break;
            }
            
            pos = pos + getCachedSectionItemCount(i) + 1;
        }
        
        return result;
    }
    
    /** 取得所在位置的类型 */
    public int getItemType(int section, int position) {
        return TYPE_ITEM;
    }
    
    /**
     * 子类可以覆盖，默认取得1
     */
    public int getItemViewTypeCount() {
        return 1;
    }

    @Override
    public int getSectionViewType(int section) {
        return sectionViewType;
    }

    /**
     * 子类可以覆盖，默认取得1
     */
    public int getHeaderViewTypeCount() {
        return 1;
    }
    
    /**
     * 子类可以覆盖，默认取得1
     */
    public int getFooterViewTypeCount() {
        return 1;
    }
    
    /**
     * 子类可以覆盖，默认取得1
     */
    public int getSectionViewTypeCount() {
        return 1;
    }
    
    /**
     * Asks the subclass only once per section until the caches are cleared.
     */
    private int getCachedSectionItemCount(int section) {
        int count = sectionItemCounts.get(section, -1);
        if (count == -1) {
            count = getItemCountInSection(section);
            sectionItemCounts.put(section, count);
        }
        
        return count;
    }
    
    private int getCachedSectionCount(){
        if (cachedSectionCount >= 0) {
            return cachedSectionCount;
        }
        
        cachedSectionCount = getSectionCount();
        return cachedSectionCount;
    }
    
    /**
     * 必须覆盖，用于取得数据
     * 
     * @return 返回type为TYPE_FOOTER、TYPE_SUB_HEADER时，也可以返回所返回的Item类型的实例
     */
    public abstract Object getItemAt(int section, int internalPos, int position);
    
    /**
     * 必须覆盖，用于取得item，item的含义如getItemId(int)定义。
     */
    public abstract long getItemIdAt(int section, int internalPos);
    
    /** 必须覆盖，取得段落总数 */
    public abstract int getSectionCount();
    
    /** 必须覆盖，获取Item类型 */
    public abstract int getItemViewTypeAt(int section, int internalPos, int position);
    
    /** 必须覆盖，取得在段落中Item项的数量 */
    public abstract int getItemCountInSection(int section);
    
    /** 当段落数为0时，条目数量 */
    public abstract int getEmptyCount();
    
    /**
     * 必须覆盖，用于取得段落头部的显示视图
     */
    @Override
    public abstract View getSectionView(int section, View convertView, ViewGroup parent);
    
    /**
     * 必须覆盖，用于取得段落内的项的显示
     */
    public abstract View getItemView(int section, int internalPos, int position, View convertView, ViewGroup parent);
}
