/*
 * Handles touches on a TextView so that custom clickable spans act like links while long presses
 * are left to the view. Pressing on a span paints a background highlight over it. A quick release
 * clears the highlight and fires the span's click, and a release after more than 500 ms clears it
 * without clicking. The press time is kept in a field between the down and up events.
 */
package com.kf5.sdk.im.adapter.clickspan;

import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {

    /**
     * Time of the last ACTION_DOWN on a span; it starts at 0, so an up with no recorded down
     * measures as a long press.
     */
    private long start = 0;
    private long end = 0;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        
        try {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Converts the touch point to layout coordinates by subtracting the padding and
                // adding the scroll offset, so the position matches the text layout even when the
                // view is scrolled.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                //利用点击位置使用setSpan把原有Spannable的背景替换为蓝色的，利用getSpans方法获得使用了自定义点击片段的ClickableSpan集合
                CustomClickSpan[] link = buffer.getSpans(off, off, CustomClickSpan.class);
                if (link.length != 0) {
                    //点击了自定义点击片段 则选中文字设置为蓝色，解决longclick联动事件
                    if (action == MotionEvent.ACTION_UP) {//手指抬起
                        end = System.currentTimeMillis();
                        // Example: down at 1000 ms and up at 1400 ms gives 400, which is a click;
                        // up at 1700 ms gives 700, so there is no click and the event goes to
                        // Touch for default handling.
                        if (Long.valueOf(end - start) > 500) {//长按
                            BackgroundColorSpan[] bgSpans = buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class);
                            for (BackgroundColorSpan bgSpan : bgSpans) {
                                buffer.removeSpan(bgSpan);
                            }
                            return Touch.onTouchEvent(widget, buffer, event);
                        }

                        BackgroundColorSpan[] bgSpans = buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class);
                        for (BackgroundColorSpan bgSpan : bgSpans) {
                            buffer.removeSpan(bgSpan);
                        }
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {//手指按下
                        start = System.currentTimeMillis();
                        buffer.setSpan(new BackgroundColorSpan(Color.parseColor("#038cc2")), buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {//其他状态即取消状态
                        BackgroundColorSpan[] bgSpans = buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class);
                        for (BackgroundColorSpan bgSpan : bgSpans) {
                            buffer.removeSpan(bgSpan);
                        }
                    }
                    return true;
                } else {//其他地方恢复默认状态
                    BackgroundColorSpan[] bgSpans = buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class);
                    for (BackgroundColorSpan bgSpan : bgSpans) {
                        buffer.removeSpan(bgSpan);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Apart from the long-press path, which returns Touch's result, every event is reported as
        // handled, including moves and touches outside any span.
        return true;
    }
}
