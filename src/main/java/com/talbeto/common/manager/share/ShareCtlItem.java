/*
 * One item drawn on a share picture: its type (ShareEnumType), position and size in pixels of the
 * background, and the text, image and style values its renderer in SharePicManager reads.
 */
package com.talbeto.common.manager.share;

public class ShareCtlItem {
    private int type; // ShareEnumType item type code
    private float x;
    private float y;
    private int width;
    private int height;
    private String text;
    private float textSize;
    private String color; // colour string for Color.parseColor, e.g. #ffffff
    private Integer textAlign; // ShareEnumType text align code; null = left
    private Float linespace; // line spacing multiplier of multi-line text; null = 1.3
    private String url; // image URL of an image item
    private String respath; // resource path of a resource image item
    private Integer shape; // ShareEnumType shape code; null = plain centred image
    private float rectRadius; // corner radius of the round-rect shape
    private String backgroundColor; // circle colour of a text avatar

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(Integer textAlign) {
        this.textAlign = textAlign;
    }

    public Float getLinespace() {
        return linespace;
    }

    public void setLinespace(Float linespace) {
        this.linespace = linespace;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRespath() {
        return respath;
    }

    public void setRespath(String respath) {
        this.respath = respath;
    }

    public Integer getShape() {
        return shape;
    }

    public void setShape(Integer shape) {
        this.shape = shape;
    }

    public float getRectRadius() {
        return rectRadius;
    }

    public void setRectRadius(float rectRadius) {
        this.rectRadius = rectRadius;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
