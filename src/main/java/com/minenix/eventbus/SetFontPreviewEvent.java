/*
 * Wraps one ProductData.FontItem given to the only constructor; the setter can replace it later,
 * and the getter returns whatever is stored, which may be null.
 */
package com.minenix.eventbus;

import com.minenix.model.ProductData;

/**
 *  说明：选择字体，进行预处理操作
 */
public class SetFontPreviewEvent {

    public SetFontPreviewEvent(ProductData.FontItem fontItem) {
        this.fontItem = fontItem;
    }

    private ProductData.FontItem fontItem;

    public ProductData.FontItem getFontItem() {
        return fontItem;
    }

    public void setFontItem(ProductData.FontItem fontItem) {
        this.fontItem = fontItem;
    }
}
