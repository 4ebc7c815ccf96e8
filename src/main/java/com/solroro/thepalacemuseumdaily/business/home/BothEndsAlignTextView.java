/*
 * Draws a TextView's text itself so that each wrapped line fills the width between the paddings,
 * adding the leftover width as even extra spacing after characters. Line breaks still come from
 * TextView's own layout. onDraw branches on the text type: a plain String goes through the String
 * drawScaledText, a Spanned goes through the Spanned version, which paints each character with a
 * paint built by getSpannedPaint from its CharacterStyle spans, and any other text falls back to
 * normal TextView drawing. A long press copies the text to the clipboard. A clipboard listener,
 * registered only while the view is attached, shows a toast whenever the primary clip changes.
 */
package com.solroro.thepalacemuseumdaily.business.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.solroro.thepalacemuseumdaily.R;

/**
 * 文字两端对齐
 * 支持包含加载中gif图片的两端对齐
 * 支持长按自动复制文字内容
 * 支持仅一行文字两端对齐，如题目右对齐
 */
public class BothEndsAlignTextView extends TextView {


    /**
     * 单行超过规定长度时是否两端对齐，如果为true，只有一行文字时也会两端对齐。默认为false
     */
    private boolean alignOnlyOneLine;
    private ClipboardManager cm;
    /**
     * Kept in a field so the same instance can be added in onAttachedToWindow and removed in
     * onDetachedFromWindow.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;

    public BothEndsAlignTextView(Context context) {
        this(context, null);
    }

    public BothEndsAlignTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BothEndsAlignTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BothEndsAlignTextView);
        // Index 0 is the first attribute of the BothEndsAlignTextView styleable; it defaults to
        // false when unset.
        alignOnlyOneLine = a.getBoolean(0, false);
        a.recycle();

        //获取剪贴板管理器
        cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
//        添加复制文本改变监听
        clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // Fires on any primary clip change while the view is attached, not only after this
                // view's long press.
                new ToastView(getContext()).addSelf2View().setContent("文本已复制");
            }
        };
        //设置长按时，将文本复制到剪切板
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 创建一个新的文本clip对象
                ClipData clipData = ClipData.newPlainText(null, getText());

                //把数据集设置（复制）到剪贴板
                cm.setPrimaryClip(clipData);
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        cm.addPrimaryClipChangedListener(clipChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        cm.removePrimaryClipChangedListener(clipChangedListener);
        super.onDetachedFromWindow();
    }

    /**
     * 设置字体改变的颜色
     *
     * @param color
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // onDraw paints with getPaint() directly, so the paint's color must change too, or the
        // custom-drawn text keeps the old color.
        getPaint().setColor(color);
    }

    @Override
    public void setTextColor(ColorStateList color) {
        super.setTextColor(color);
        // Only the default color reaches the paint, so state-specific colors of the list are not
        // used by the custom drawing.
        getPaint().setColor(color.getDefaultColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
//        既不是String也不是Spanned的文本，直接按原样进行绘制
        if(text instanceof String){
            String textStr = (String) text;

            // Only drawing is replaced; line starts, ends and baselines come from TextView's
            // layout.
            Layout localLayout = getLayout();
            for (int i = 0; i < localLayout.getLineCount(); i++) {
                // Layout baselines are measured from the layout's top, so top padding is added to
                // place them in view coordinates.
                int lineBaseLine = localLayout.getLineBaseline(i) + getPaddingTop();
                int lineStart = localLayout.getLineStart(i);
                int lineEnd = localLayout.getLineEnd(i);
                //如果只有一行且要求单行也两端对齐
                if (alignOnlyOneLine && localLayout.getLineCount() == 1) {
                    drawScaledText(canvas, textStr.substring(lineStart, lineEnd), lineBaseLine, StaticLayout.getDesiredWidth(textStr, lineStart, lineEnd, getPaint()));
                }
                //如果绘制的是最后一行
                else if (i == localLayout.getLineCount() - 1) {
                    // The last line is drawn unstretched from its start to the end of the string,
                    // and the loop stops here.
                    canvas.drawText(textStr.substring(lineStart), getPaddingLeft(), lineBaseLine, getPaint());
                    break;
                }
                else {
                    // Middle lines are stretched; the String overload itself leaves lines that end
                    // in a newline unstretched.
                    drawScaledText(canvas, textStr.substring(lineStart, lineEnd), lineBaseLine, StaticLayout.getDesiredWidth(textStr, lineStart, lineEnd, getPaint()));
                }
            }
        }else if (text instanceof Spanned) {
            Spanned textStr = (Spanned) text;
            Layout localLayout = getLayout();
            for (int i = 0; i < localLayout.getLineCount(); i++) {
                int lineBaseLine = localLayout.getLineBaseline(i) + getPaddingTop();
                int lineStart = localLayout.getLineStart(i);
                int lineEnd = localLayout.getLineEnd(i);
//                判断当前行中是否有gif图片
                ImageSpan[] imageSpans = textStr.getSpans(lineStart, lineEnd, ImageSpan.class);
                if (imageSpans.length > 0) {
                    // Only the first image span is drawn and the line's text is skipped; the
                    // line's baseline, without top padding, is passed as the bottom argument.
                    imageSpans[0].draw(canvas, textStr, lineStart, lineEnd, getPaddingLeft(), 0, 0, localLayout.getLineBaseline(i), getSpannedPaint(textStr,lineStart));
                }
                //如果只有一行且要求单行也两端对齐
                else if (alignOnlyOneLine && localLayout.getLineCount() == 1) {
                    drawScaledText(canvas, textStr, lineStart, lineEnd, lineBaseLine, StaticLayout.getDesiredWidth(textStr, lineStart, lineEnd, getPaint()), true);
                }
                //如果绘制的是最后一行
                else if (i == localLayout.getLineCount() - 1) {
                    drawScaledText(canvas, textStr, lineStart, lineEnd, lineBaseLine, StaticLayout.getDesiredWidth(textStr, lineStart, lineEnd, getPaint()), false);
                    break;
                }
                else {
                    float desiredWidth = StaticLayout.getDesiredWidth(textStr, lineStart, lineEnd, getPaint());
                    // A line ending in a hard newline closes a paragraph, so it is drawn
                    // unstretched like the last line.
                    boolean endWithNewline = textStr.charAt(lineEnd - 1) == '\n';
                    if(endWithNewline){
                        drawScaledText(canvas, textStr, lineStart, lineEnd, lineBaseLine, desiredWidth, false);
                    }else {
                        drawScaledText(canvas, textStr, lineStart, lineEnd, lineBaseLine, desiredWidth, true);
                    }
                }
            }
        }else {
            super.onDraw(canvas);
        }
    }

    /**
     * 绘制指定范围的文字，并将它扩展到全屏宽
     *
     * @param canvas       画布
     * @param text         文字
     * @param start        起始位置
     * @param end          结束位置
     * @param lineBaseLine 基线
     * @param textWidth    文字宽度
     * @param scaled       是否需要两端对齐
     */
    private void drawScaledText(Canvas canvas, Spanned text, int start, int end, float lineBaseLine, float textWidth,
                                boolean scaled) {
        // A negative range draws nothing.
        int lineLen = end - start;
        if (lineLen < 0)
            return;
        float x = getPaddingLeft();
//        当前行文字长度为0，则直接进行绘制
        if (lineLen == 0) {
            canvas.drawText(text, start, end, x, lineBaseLine, getSpannedPaint(text, start));
            return;
        }
        // The free width is split over every character, including the last. Example: measured
        // width 300, paddings 10 and 10, textWidth 250, 10 characters gives d = 30 / 10 = 3, so
        // the last glyph ends at 287, three pixels before the right padding edge at 290.
        float d = scaled ? (this.getMeasuredWidth() - textWidth - this.getPaddingLeft() - this.getPaddingRight()) / lineLen : 0;
        for (int i = 0; i < lineLen; i++) {
//            遍历当前行，逐字取出，按各自的样式绘制
            textWidth = StaticLayout.getDesiredWidth(text, start + i, start + i + 1, getSpannedPaint(text, start + i));
            canvas.drawText(text, start + i, start + i + 1, x, lineBaseLine, getSpannedPaint(text, start + i));
            x += textWidth + d;
        }
    }

    /**
     * Stretches a plain line using the base paint. The gap is divided by length minus one, so
     * spacing goes only between characters and the last one reaches the right padding edge.
     * Example: width 300, paddings 10 and 10, textWidth 250, 11 characters gives d = 30 / 10 = 3,
     * and the last glyph ends at 290.
     */
    private void drawScaledText(Canvas canvas, String line, float lineBaseLine, float textWidth) {
        if (line.length() < 1)
            return;
        float x = getPaddingLeft();
        boolean isMatcher = line.charAt(line.length() - 1) == '\n';

        int lineLen = line.length() - 1;
        // A line ending in a newline, or a single character, is drawn as is because there is
        // nothing to spread.
        if (isMatcher || lineLen == 0) {
            canvas.drawText(line, x, lineBaseLine, getPaint());
            return;
        }
        float d = (this.getMeasuredWidth() - textWidth - this.getPaddingLeft() - this.getPaddingRight()) / lineLen;
        // The loop runs lineLen + 1 times, which covers every character.
        for (int i = 0; i < lineLen + 1; i++) {
            String c = String.valueOf(line.charAt(i));
            textWidth = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, x, lineBaseLine, getPaint());
            x += textWidth + d;
        }
    }

    /**
     * Copies the view's paint into a new TextPaint and applies every CharacterStyle covering
     * [start, start + 1). The view's own paint is never altered.
     */
    private TextPaint getSpannedPaint(Spanned text,int start){
        TextPaint textPaint = new TextPaint();
        textPaint.set(getPaint());
        CharacterStyle[] spans = text.getSpans(start, start + 1, CharacterStyle.class);
        if (spans.length > 0) {
            for(CharacterStyle characterStyle : spans){
                characterStyle.updateDrawState(textPaint);
            }
        }
        return textPaint;
    }


}
