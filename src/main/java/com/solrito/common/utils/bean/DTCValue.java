package com.solrito.common.utils.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A group of DTCContent lookups (Param.getArrayValue); the matches of one group are joined with
 * separator.
 */
public class DTCValue implements Serializable {

    private List<DTCContent> content;
    private String separator;

    public List<DTCContent> getContent() {
        return content;
    }

    public void setContent(List<DTCContent> content) {
        this.content = content;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }
}
