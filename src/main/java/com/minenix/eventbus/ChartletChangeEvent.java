package com.minenix.eventbus;

import com.minenix.model.Chartlet;

import java.util.List;

/**
 *  说明：贴纸列表变化事件
 */
public class ChartletChangeEvent {
    /**
     * position is -1 when only the list changed, otherwise the index to move to.
     */
    private List<Chartlet> list;
    private int position = -1;

    public ChartletChangeEvent(List<Chartlet> list) {
        this.list = list;
    }

    public ChartletChangeEvent(List<Chartlet> list, int position) {
        this.list = list;
        this.position = position;
    }

    public List<Chartlet> getList() {
        return list;
    }

    public int getPosition() {
        return position;
    }
}
