package com.solroro.thepalacemuseumdaily.common.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 自适应高宽TextView如果文字超过宽度会自动换行
 *
 */
public class SDAdaptiveTextView extends AppCompatTextView {
    public SDAdaptiveTextView(Context context) {
        super(context);
    }

    public SDAdaptiveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SDAdaptiveTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdaptiveText(String text) {
        this.setText(text);
        // The first setText stores the raw text so adaptiveText can read it back from the view;
        // the second replaces it with the wrapped version, once the view has its width.
        if (getWidth() == 0) {
            post(() -> setText(adaptiveText(this)));
            return;
        }
        this.setText(adaptiveText(this));
    }

    private String adaptiveText(final TextView textView) {
        String oldText = textView.getText().toString();
        Paint paint = textView.getPaint();
        // Usable width excludes padding.
        float oriWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // Carriage returns are dropped so CRLF input splits the same as LF.
        String[] array = oldText.replaceAll("\r", "").split("\n");
        StringBuilder newText = new StringBuilder();
        for (String item : array) {
            float textPaintWidth = paint.measureText(item);
            if (textPaintWidth <= oriWidth) {
                // Lines that already fit are appended unchanged.
                newText.append(item);
            } else {
                float width = 0;
                for (int i = 0; i != item.length(); ++i) {
                    char word = item.charAt(i);
                    float symbolWidth = paint.measureText(String.valueOf(word));
                    width += symbolWidth;
                    // 行首字符即使放不下也直接输出
                    if (width <= oriWidth || width == symbolWidth) {
                        newText.append(word);
                    } else {
                        newText.append("\n");
                        width = 0;
                        // Steps back so the character that overflowed is measured again at the
                        // start of the new line.
                        --i;
                    }
                }
            }
            // Each source line ends with its own line break, so the original breaks are kept.
            newText.append("\n");
        }
        if (newText.length() > 0) {
            newText.setLength(newText.length() - 1);
        }
        return newText.toString();
    }
}
