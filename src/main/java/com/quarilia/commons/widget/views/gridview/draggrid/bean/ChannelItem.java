/*
 * Plain holder of one channel's id and display name; DragAdapter shows getName() on each tag, and
 * id is a boxed Integer that may stay null.
 */
package com.quarilia.commons.widget.views.gridview.draggrid.bean;

/**
 * 栏目(频道)项
 */
public class ChannelItem {

    private Integer id;

    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** 1: 已选栏目, 0: 可选栏目; nothing reads it. */
    public void setSelected(Integer selected) {
    }
}
