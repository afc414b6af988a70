/*
 * One ad entry of a position in the system config (fastjson bean). JSON fields: code (placement
 * code), type, sub_type (an AdSubType key), weight (relative chance among the position's ads),
 * startIndex (first group to try) and style (for a group ad, a JSON array of the codes it chains).
 */
package com.talbeto.common.manager.vo;

public class AdParams {
    private String code;
    private String type;
    private String sub_type;
    private Integer weight;
    private Integer startIndex;
    private String style;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
