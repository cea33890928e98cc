/*
 * Checks with Robolectric that BaseListAdapter inflates each row from the layout named by its
 * holder's LayoutId, fills the holder's ViewId fields from that row and keeps the holder as the
 * row's tag. When a row is recycled, the adapter must return the same view and holder and call
 * bindView again.
 */
package com.tencent.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.base.annotation.view.LayoutId;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.utils.ViewId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterTest {

    @LayoutId(R.layout.layout_empty_view)
    public static class EmptyRowHolder extends BaseViewHolder {
        /**
         * Both ViewId forms, the bare value and id=, are covered here, and the test reads each
         * field, so if either is left unbound the test fails.
         */
        @ViewId(R.id.empty_logo)
        ImageView logo;
        @ViewId(id = R.id.empty_content)
        TextView content;
    }

    private static class EmptyRowAdapter extends BaseListAdapter<EmptyRowHolder, String> {
        @Override
        public void bindView(EmptyRowHolder holder, String item, int position) {
            // Joining position and item lets one assertion check both arguments: row 1 of ["a",
            // "b"] gives "1:b".
            holder.content.setText(position + ":" + item);
        }
    }

    @Test
    public void rowsAreInflatedFromTheHolderLayoutWithTheirViewsBound() {
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        EmptyRowAdapter adapter = new EmptyRowAdapter();
        adapter.setData(Arrays.asList("a", "b"));

        // A null convertView forces the adapter to inflate a new row.
        View row = adapter.getView(0, null, parent);
        EmptyRowHolder holder = (EmptyRowHolder) row.getTag();
        assertSame(row.findViewById(R.id.empty_logo), holder.logo);
        assertEquals("0:a", holder.content.getText().toString());

        // A recycled row keeps its holder and is rebound.
        assertSame(row, adapter.getView(1, row, parent));
        // The holder taken from the first call is still the row's tag, so its text shows the
        // rebinding.
        assertEquals("1:b", holder.content.getText().toString());
    }
}
