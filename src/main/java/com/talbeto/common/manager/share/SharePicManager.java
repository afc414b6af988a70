/*
 * Builds a share picture from a JSON description. The JSON is parsed into a ShareCtl. The
 * background URL and each distinct item URL are downloaded into an ImageHolder, and once every
 * download has reported back, the background is copied onto a new ARGB_8888 bitmap. Items are then
 * painted in list order, each by the renderer its type code selects, and the result is resized to
 * the requested size and handed to the callback. Rendering runs synchronously inside the download
 * callback. Because of that, the downloaded bitmaps are recycled only after the composed picture
 * has been made.
 */
package com.talbeto.common.manager.share;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.AppApplication;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.OpComplete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于生成分享图
 */
public class SharePicManager {


  private static final String TAG = "SharePicManager";

  /**
   * The loaded resource bitmap may be null; renderBitmap then draws nothing.
   */
  public static void renderBitmapRes(Canvas canvas, ShareCtlItem item) {
    Bitmap resBitmap = CommonUtils.loadBitmapByResPath(item.getRespath());
    renderBitmap(canvas, resBitmap, item);
  }

  /**
   * 文字渲染
   */
  public static void renderText(Canvas canvas, ShareCtlItem item) {

    // Null or empty text draws nothing.
    if (TextUtils.isEmpty(item.getText())) {
      return;
    }
    TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    textPaint.setTextSize(item.getTextSize());
    // Color.parseColor throws IllegalArgumentException for an unrecognised colour string.
    textPaint.setColor(Color.parseColor(item.getColor()));
    textPaint.setStrokeWidth(8.0f);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setAntiAlias(true);

    float fx = item.getX();
    // A null alignment or the left code keeps x as the start. For example, x=300 and a measured
    // width of 120 give 240 when centred and 180 when right-aligned. The y value is used as the
    // text baseline.
    if (item.getTextAlign() != null) {
      float len = textPaint.measureText(item.getText());
      if (item.getTextAlign() == ShareEnumType.SHARE_TEXT_ALIGN_CENTER) {
        fx = item.getX() - len / 2;
      }
      if (item.getTextAlign() == ShareEnumType.SHARE_TEXT_ALIGN_RIGHT) {
        fx = item.getX() - len;
      }
    }

    canvas.drawText(item.getText(), fx, item.getY(), textPaint);
  }


  public static void renderMultilineText(Canvas canvas, ShareCtlItem item) {
    if (TextUtils.isEmpty(item.getText())) {
      return;
    }
    TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    textPaint.setTextSize(item.getTextSize());
    textPaint.setColor(Color.parseColor(item.getColor()));
    textPaint.setStrokeWidth(8.0f);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setAntiAlias(true);
    StaticLayout staticLayout;

    // A missing line spacing falls back to a 1.3 multiplier, with no extra fixed spacing added.
    float lineSpaceMultip = item.getLinespace() == null ? 1.3f : item.getLinespace();
    // Wraps at item width in pixels with left alignment and no line limit. The final true adds
    // font padding above the first line and below the last.
    staticLayout = new StaticLayout(
        item.getText(),
        0,
        item.getText().length(),
        textPaint,
        item.getWidth(),
        Layout.Alignment.ALIGN_NORMAL,
        lineSpaceMultip,
        0.0f,
        true);

    canvas.save();
    // The layout draws from its own origin, so translating puts its top-left at (x, y). Save and
    // restore keep the shift from leaking into later items.
    canvas.translate(item.getX(), item.getY());
    staticLayout.draw(canvas);
    canvas.restore();
  }

  /**
   * 图片渲染
   */
  public static void renderBitmap(Canvas canvas, Bitmap bitmap, ShareCtlItem item) {

    if (bitmap != null) {

      Bitmap scaleBitmap;

      // The bitmap is resized to the item's width and height before any positioning. All offsets
      // below use the resized size.
      scaleBitmap = CommonUtils.resizeImage(bitmap, item.getWidth(), item.getHeight(), false);


      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

      if (item.getShape() != null) {
        BitmapShader bitmapShader = new BitmapShader(
            scaleBitmap,
            Shader.TileMode.CLAMP,
            Shader.TileMode.CLAMP);

        // The ratio is width divided by the shorter side, so a 200x100 bitmap gives 2.0 and a
        // square gives 1.0. The shader's image is scaled by that ratio.
        float fratio = scaleBitmap.getWidth() * 1.0f / Math.min(scaleBitmap.getWidth(), scaleBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(fratio, fratio);
        bitmapShader.setLocalMatrix(matrix);

        paint.setShader(bitmapShader);

        canvas.save();
        // Only the circle and round-rect codes draw on this path. Any other non-null shape leaves
        // the canvas unchanged.
        if (item.getShape() == ShareEnumType.SHARE_SHAPE_CIRCLE) {
          // The circle has a radius of half the width and is centred on (x, y).
          canvas.translate(item.getX() - scaleBitmap.getWidth() / 2, item.getY() - scaleBitmap.getWidth() / 2);
          canvas.drawCircle(scaleBitmap.getWidth() / 2, scaleBitmap.getWidth() / 2, scaleBitmap.getWidth() / 2, paint);
        } else if (item.getShape() == ShareEnumType.SHARE_SHAPE_ROUND_RECT) {
          RectF rectF = new RectF(0, 0, scaleBitmap.getWidth(), scaleBitmap.getHeight());
          // Centred on (x, y).
          canvas.translate(item.getX() - scaleBitmap.getWidth() / 2, item.getY() - scaleBitmap.getHeight() / 2);
          canvas.drawRoundRect(rectF, item.getRectRadius(), item.getRectRadius(), paint);
        }
        canvas.restore();
      } else {
        canvas.save();
        // Without a shape the bitmap is centred on (x, y). For example, x=100 with width 60 puts
        // the left edge at 70.
        canvas.translate(item.getX() - scaleBitmap.getWidth() / 2, item.getY() - scaleBitmap.getHeight() / 2);
        canvas.drawBitmap(scaleBitmap, 0, 0, paint);
        canvas.restore();
      }
      // Only the resized bitmap is freed here. The passed-in bitmap stays with whoever supplied
      // it.
      scaleBitmap.recycle();
    }
  }

  /**
   * 逐个渲染节点,全部渲染完毕后调用callback回调
   */
  private static void applyShareItem(ImageHolder holder, Bitmap baseBitmap, Canvas canvas, List<ShareCtlItem> shareCtlItems, OpComplete<Bitmap> callback) {
    // Recursion ends when the list is empty and reports the same base bitmap that was drawn on.
    if (shareCtlItems.size() == 0 && callback != null) {
      callback.complete(baseBitmap);
      return;
    }

    // Removing the head consumes the caller's list, so the ShareCtl list is empty after rendering.
    // Recursion depth equals the item count.
    ShareCtlItem shareCtlItem = shareCtlItems.remove(0);
    if (shareCtlItem.getType() == ShareEnumType.SHARE_ITEM_TYPE_TEXT) {
      renderText(canvas, shareCtlItem);
    } else if (shareCtlItem.getType() == ShareEnumType.SHARE_ITEM_TYPE_MULTILINE_TEXT) {
      renderMultilineText(canvas, shareCtlItem);
    } else if (shareCtlItem.getType() == ShareEnumType.SHARE_ITEM_TYPE_BITMAP_FILE) {
      // 本地图片文件不渲染
    } else if (shareCtlItem.getType() == ShareEnumType.SHARE_ITEM_TYPE_BITMAP_RES) {
      renderBitmapRes(canvas, shareCtlItem);
    } else if (shareCtlItem.getType() == ShareEnumType.SHARE_ITEM_TYPE_IMAGE_URL) {
      if (holder != null) {
        // A URL whose download is absent from the map yields null, which renderBitmap skips.
        Bitmap bitmap = holder.map.get(shareCtlItem.getUrl());
        renderBitmap(canvas, bitmap, shareCtlItem);
      }
    } else if (shareCtlItem.getType() == ShareEnumType.SHARE_ITEM_TYPE_SELF_RENDER_AVATAR) {
      renderAvatar(canvas, shareCtlItem);
    }
    applyShareItem(holder, baseBitmap, canvas, shareCtlItems, callback);
  }

  /**
   * 画文字头像
   */
  private static void renderAvatar(Canvas canvas, ShareCtlItem shareCtlItem) {
    Paint backgroundPaint = new Paint();
    backgroundPaint.setColor(Color.parseColor(shareCtlItem.getBackgroundColor()));
    // The background circle has a diameter equal to the item width and is centred on (x, y).
    canvas.drawCircle(shareCtlItem.getX(), shareCtlItem.getY(), shareCtlItem.getWidth() / 2, backgroundPaint);

    TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    textPaint.setTextSize(shareCtlItem.getTextSize());
    textPaint.setColor(Color.parseColor(shareCtlItem.getColor()));
    textPaint.setStrokeWidth(8.0f);
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setAntiAlias(true);
    float len = textPaint.measureText(shareCtlItem.getText());
    float fx = shareCtlItem.getX() - len / 2;
    // The baseline sits so that the text's ascent-to-descent box is centred on y.
    float fy = shareCtlItem.getY() - (textPaint.descent() + textPaint.ascent()) / 2;

    canvas.drawText(shareCtlItem.getText(), fx, fy, textPaint);
  }

  private static class ImageHolder {
    /**
     * Keyed by URL. Duplicates were removed before downloading, so each entry is one distinct
     * download.
     */
    public Map<String, Bitmap> map = new HashMap<>(); // 保存图片url和对应的图片

    /**
     * 计算当前下载完成的图片数量
     */
    public volatile AtomicInteger counter;

    /**
     * Recycles every held bitmap but leaves the entries in the map, so they must not be drawn
     * after this call.
     */
    public void clear() {
      for (Bitmap bitmap : map.values()) {
        if (!bitmap.isRecycled()) {
          bitmap.recycle();
        }
      }
    }
  }

  public static void generateShare(ShareCtl shareCtl, ImageHolder holder,
                                   OpComplete<Bitmap> callback) {
    Bitmap backgroundImg = null;
    if (holder != null) {
      backgroundImg = holder.map.get(shareCtl.getBackgroundUrl());
    }
    // No background means no picture. The callback is invoked without a null check here, and the
    // toast is posted through a Handler on the calling thread's Looper.
    if (backgroundImg == null) {
      callback.complete(null);
      Handler handler = new Handler();
      handler.post(() -> Toast.makeText(AppApplication.getInstance(), "分享失败，网络错误", Toast.LENGTH_SHORT).show());
      return;
    }

    if (shareCtl.getList() != null) {


      Bitmap newbmp;
      // Drawing onto a copy the size of the background keeps the downloaded bitmap untouched, so
      // it can be recycled later.
      newbmp = Bitmap.createBitmap(backgroundImg.getWidth(), backgroundImg.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(newbmp);
      // 先将原图画到上面
      canvas.drawBitmap(backgroundImg, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));

      applyShareItem(holder, newbmp, canvas, shareCtl.getList(), result -> {
        if (result == null) {
          newbmp.recycle();
          if (callback != null) {
            callback.complete(null);
          }
        } else {
          // The full-size canvas bitmap is freed once the resized one exists.
          Bitmap scaleBitmap = CommonUtils.resizebmp(newbmp, shareCtl.getSize());
          newbmp.recycle();
          if (callback != null) {
            callback.complete(scaleBitmap);
          }
        }
      });
    }
  }

  /**
   * 预下载分享json中的所有图片
   */
  private static void prepareDownloadImage(ShareCtl shareCtl, OpComplete<ImageHolder> callback) {
    // Without a background URL nothing is downloaded and the callback receives null at once.
    if (TextUtils.isEmpty(shareCtl.getBackgroundUrl())) {
      callback.complete(null);
      return;
    }
    ImageHolder holder = new ImageHolder();
    holder.counter = new AtomicInteger(0);

    List<String> urlList = new ArrayList<>();
    // The background is listed first. Item URLs are added only when non-empty and not already
    // listed.
    urlList.add(shareCtl.getBackgroundUrl()); // 第一个一定是背景图
    for (int i = 0; shareCtl.getList() != null && i < shareCtl.getList().size(); i++) {
      String url = shareCtl.getList().get(i).getUrl();
      if (!TextUtils.isEmpty(url) && !urlList.contains(url)) {
        urlList.add(url);
      }
    }

    for (int i = 0; i < urlList.size(); i++) {
      final String finalUrl = urlList.get(i);
      CommonUtils.loadBitmapFromUrl(finalUrl, new OpComplete<Bitmap>() {
        @Override
        public void complete(Bitmap result) {
          if (result != null) {
            holder.map.put(finalUrl, result);
          }
          // Downloads may finish on different threads. The atomic increment lets exactly one
          // completion see the full count. A map smaller than the list means at least one download
          // failed; for example, 3 URLs with one failure gives 2 versus 3, and the callback
          // receives null.
          if (holder.counter.incrementAndGet() == urlList.size()) {
            if (holder.map.size() != urlList.size()) {
              callback.complete(null);
            } else {
              callback.complete(holder);
            }
          }
        }
      });
    }

  }

  public static void generateShare(String ctl, OpComplete<Bitmap> callback) {
    ShareCtl shareCtl = JSON.parseObject(ctl, ShareCtl.class);
    prepareDownloadImage(shareCtl, new OpComplete<ImageHolder>() {
      @Override
      public void complete(ImageHolder result) {
        // Rendering completes synchronously inside generateShare, so clearing afterwards does not
        // affect the resized result already handed to the callback.
        generateShare(shareCtl, result, callback);
        if (result != null) {
          result.clear();
        }
      }
    });
  }


  public static void main(String[] args) {

  }
}
