package com.solrito.common.utils.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A node of a task's menu tree (menu.json, alias.json, the server's menu content): a task id, its
 * text and its child nodes.
 */
public class MenuInfo implements Serializable {

    private String taskid;
    private String text;
    private List<MenuInfo> menu;

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<MenuInfo> getMenu() {
        return menu;
    }

    public void setMenu(List<MenuInfo> menu) {
        this.menu = menu;
    }
}
