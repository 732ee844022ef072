/*
 * Event object tied at construction to one ProductData reference, which the getter returns; no
 * setter replaces it.
 */
package com.minenix.eventbus;

import com.minenix.model.ProductData;

/**
 *  说明：传递当前作品数据
 */
public class SetProductDataEvent {
    private ProductData productData;

    public SetProductDataEvent(ProductData productData) {
        this.productData = productData;
    }

    public ProductData getProductData() {
        return productData;
    }
}
