package com.quarilia.commons.widget.views.gridview.draggrid.bean;

import java.io.Serializable;

/**
 * 栏目(频道)项
 */
public class ChannelItem implements Serializable {

    private Integer id;

    private String name;

    /** 1: 已选栏目, 0: 可选栏目 */
    private Integer selected;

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

    public void setSelected(Integer selected) {
        this.selected = selected;
    }
}
