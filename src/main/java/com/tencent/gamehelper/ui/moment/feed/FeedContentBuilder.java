package com.tencent.gamehelper.ui.moment.feed;

import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.model.ButtonForm;
import com.tencent.gamehelper.ui.moment.model.FeedContentInfo;
import com.tencent.gamehelper.ui.moment.model.FeedImageInfo;
import com.tencent.gamehelper.ui.moment.model.FeedTextInfo;
import com.tencent.gamehelper.ui.moment.model.LinkForm;

/**
 * Builds a moment's display model from its type: 1 (text) and 2 (images, the type the submit
 * screen posts) give FeedImageInfo, 3 (outer videos) FeedContentInfo, 5 (a link) LinkForm and 6
 * (a shared button, the submit screen's link mode) ButtonForm. Other types give FeedTextInfo.
 * FeedItemView picks the content section by the model's class.
 */
public class FeedContentBuilder {

    public static Object buildContent(FeedItem item) {
        switch (item.f_type) {
            case 1:
            case 2:
                return FeedImageInfo.parse(item);
            case 3:
                return FeedContentInfo.parse(item);
            case 5:
                return LinkForm.getForm(item);
            case 6:
                return ButtonForm.getForm(item);
            default:
                return FeedTextInfo.parse(item);
        }
    }
}
