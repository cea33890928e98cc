/*
 * Turns pages of emoji keys into ViewPager pages. instantiateItem builds a seven-column GridView
 * for the page at that position and adds it to the container, and destroyItem takes it out again.
 * The grid's inner adapter shows each key's picture in a 40 dp square. A tap on a key sends that
 * key's EmojiItem to the listener, if one was given.
 */
package com.tencent.gamehelper.ui.chat.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tencent.gamehelper.utils.ImageOptions;

import java.util.List;

/**
 * The pages of the emoji panel: a seven-column grid of keys per page; a tap tells the listener.
 */
public class EmojiPagerAdapter extends PagerAdapter {
    private final List<List<EmojiItem>> pages;
    private final EmojiClickListener listener;
    private final Context context;

    public EmojiPagerAdapter(List<List<EmojiItem>> pages, EmojiClickListener listener, Context context) {
        this.pages = pages;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null page list gives an empty pager instead of failing.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the grid itself as the page object, so comparing by identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final List<EmojiItem> keys = pages.get(position);
        GridView grid = new GridView(context);
        // Seven columns fit EmojiManager's pages: a full page of 21 keys fills three rows, and the
        // last page may be shorter.
        grid.setNumColumns(7);
        final int size = ImageOptions.dp2px(context, 40);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return keys.size();
            }

            @Override
            public Object getItem(int i) {
                return keys.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                // Reuses the key view the grid hands back. Size, scale and picture are set again
                // every time, because the reused view held another key's.
                ImageView key = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
                key.setLayoutParams(new AdapterView.LayoutParams(size, size));
                key.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                key.setImageResource(keys.get(i).resId);
                return key;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (listener != null) {
                    // The delete key comes through the same way, with the empty text and code that
                    // EmojiManager gives it.
                    listener.onEmojiClick(keys.get(i));
                }
            }
        });
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the grid returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
