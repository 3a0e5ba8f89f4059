/*
 * Plain bean holding a task's id and version with getters and setters. Neither value is checked,
 * and both stay null until set.
 */
package com.solrito.common.utils.bean;

import java.io.Serializable;

/**
 * A task's sys.json: its task id and version.
 */
public class SysInfo implements Serializable {

    private String taskId;
    private String version;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
