/*
 * Pairs a long product id with an int label-control value for subscribers; both are plain
 * properties that read as zero until set.
 */
package com.minenix.eventbus;

/**
 * 说明：通知更换标签事件
 */

public class ChangeProductLabelControl {
    private int labelControl;
    private long productId;

    public int getLabelControl() {
        return labelControl;
    }

    public void setLabelControl(int labelControl) {
        this.labelControl = labelControl;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }
}
