/*
 * Integer codes shared by the share-image renderer. One set picks the clip shape for image items,
 * one sets how each control item is drawn, and one sets how single-line text sits around its x
 * coordinate.
 */
package com.talbeto.common.manager.share;

public class ShareEnumType {

  /**
   * 生成矩形
   */
  public static final int SHARE_SHAPE_RECT = 0;

  /**
   * 生成圆形,如果有设置width和height,则缩放成圆形,且x和y为中心点
   */
  public static final int SHARE_SHAPE_CIRCLE = 1;

  /**
   * 生成圆角矩形
   */
  public static final int SHARE_SHAPE_ROUND_RECT = 2;

  /**
   * These item type codes are checked one after another when rendering. Type 2 is recognised but
   * deliberately draws nothing.
   */
  public static final int SHARE_ITEM_TYPE_TEXT = 0;
  public static final int SHARE_ITEM_TYPE_IMAGE_URL = 1;
  public static final int SHARE_ITEM_TYPE_BITMAP_FILE = 2;
  public static final int SHARE_ITEM_TYPE_BITMAP_RES = 3;
  public static final int SHARE_ITEM_TYPE_MULTILINE_TEXT = 4;
  /**
   * 生成文字头像
   */
  public static final int SHARE_ITEM_TYPE_SELF_RENDER_AVATAR = 5;

  /**
   * 渲染文字时,对齐方式为左对齐,以x为起始坐标
   */
  public static final int SHARE_TEXT_ALIGN_LEFT = 0;

  /**
   * 渲染文字时,对齐方式为中对齐,以x为中间坐标
   */
  public static final int SHARE_TEXT_ALIGN_CENTER = 1;

  /**
   * 渲染文字时,对齐方式为右对齐,以x为终点坐标
   */
  public static final int SHARE_TEXT_ALIGN_RIGHT = 2;
  public static void main(String[] args) {

  }
}
