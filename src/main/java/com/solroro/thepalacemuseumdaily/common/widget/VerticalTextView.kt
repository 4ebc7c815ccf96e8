/*
 * Lays out the text as columns read top to bottom and placed right to left. onMeasure walks the
 * text one code point at a time and starts a new column when the next glyph would pass the bottom
 * padding. For each column it records the widest glyph in mLineWidths and the last index in
 * mLineBreakIndex. onDraw reads those arrays, so it relies on onMeasure having run for the current
 * text. CJK-block glyphs are drawn upright and all others are rotated 90 degrees clockwise, and
 * turning isVerticalMode off falls back to plain TextView measuring and drawing.
 */
package com.solroro.thepalacemuseumdaily.common.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView

import com.solroro.thepalacemuseumdaily.common.utils.TypefaceUtil
import kotlin.math.min

class VerticalTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    TextView(context, attrs, defStyleAttr) {

    /**
     * Number of columns found by the last vertical measure; it stays 0 for empty text, which makes
     * onDraw draw nothing.
     */
    private var mLineCount = 0
    private var mIsVerticalMode = true
    var isVerticalMode: Boolean
        get() = mIsVerticalMode
        set(verticalMode) {
            mIsVerticalMode = verticalMode
            // Re-measuring rebuilds the column arrays that onDraw reads, so a mode change takes
            // effect on the next pass.
            requestLayout()
        }
    /**
     * Width of each column, taken as its widest glyph; onDraw uses it to step x leftward.
     */
    private lateinit var mLineWidths: FloatArray
    /**
     * Index of the last char in each column; onDraw compares against it to know when to switch
     * columns.
     */
    private lateinit var mLineBreakIndex: IntArray

    private fun init() {

        //设置默认字体
        typeface = TypefaceUtil.TYPEFACE_HYXinRenWenSongW
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!mIsVerticalMode) {
            return
        }
        //获取宽度和高度的大小模式
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        //获取指定宽度和高度的大小
        val specWidth = MeasureSpec.getSize(widthMeasureSpec)
        val specHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Starts at the horizontal padding, and each column's width is added when that column
        // closes.
        var width = paddingLeft + paddingRight.toFloat()
        var height = paddingTop + paddingBottom.toFloat()
        val text = text.toString().toCharArray()
        val paint = this.paint
        val fontMetrics = paint.fontMetricsInt

        //有一个未指定大小的模式，就允许获取最大高度，并扣除下边距
        val maxHeight = (if (heightMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else specHeight) - paddingBottom
        //当前列的高度
        var columnHeight = paddingTop.toFloat()
        //所有列中最大的高度
        var lineHeight = columnHeight
        var lineNo = 0
        mLineCount = 0
        // Sized text length + 1 so the arrays still fit if every char lands in its own column.
        mLineWidths = FloatArray(text.size + 1)
        mLineBreakIndex = IntArray(text.size + 1)
        var i = 0
        var charCount = 1
        // Each pass consumes one code point, which is two chars for a surrogate pair. The i > 0
        // guard keeps the first glyph in column 0 even when it alone is taller than the available
        // height.
        while (i < text.size) {
            val unicode = Character.codePointAt(text, i)
            charCount = Character.charCount(unicode)
            val charHeight: Float
            val charWidth: Float
            // An upright glyph takes one font line height down the column and its advance across
            // it; a rotated glyph swaps the two.
            if (isCJKCharacter(unicode)) {
                charHeight = (fontMetrics.descent - fontMetrics.ascent).toFloat()
                charWidth = paint.measureText(text, i, charCount)
            } else {
                //非CJK字符旋转后显示，宽高互换
                charHeight = paint.measureText(text, i, charCount)
                charWidth = (fontMetrics.descent - fontMetrics.ascent).toFloat()
            }

            //换行逻辑
            if (columnHeight + charHeight > maxHeight && i > 0) {
                //记录最大列高
                if (lineHeight < columnHeight) {
                    lineHeight = columnHeight
                }

                //记录当前行最后一个字符的索引，减去这次换行后放置的字符
                mLineBreakIndex[lineNo] = i - charCount

                //宽度叠加
                width += mLineWidths[lineNo]

                //行数+1
                lineNo += 1

                //新一列的高度从上边距开始，并放入当前字符
                columnHeight = paddingTop + charHeight
            } else {
                //高度叠加
                columnHeight += charHeight
                if (lineHeight < columnHeight) {
                    lineHeight = columnHeight
                }
            }

            //记录每一行的实际宽度
            if (mLineWidths[lineNo] < charWidth) {
                mLineWidths[lineNo] = charWidth
            }
            i += charCount

            //总宽度叠加
            if (i >= text.size) {
                width += mLineWidths[lineNo]
                //叠加下边距
                height = paddingBottom + lineHeight
            }
        }

        //最后一行字符对应的索引
        if (text.size > 0) {
            // Only non-empty text yields columns; the final column ends at the last code point.
            mLineCount = lineNo + 1
            mLineBreakIndex[lineNo] = text.size - charCount
        }
        if (mLineCount > 1) {
            for (k in 0 until mLineCount - 1) {
                // Adds the gap after every column but the last. For example, multiplier 1.5, extra
                // 4 and a 20-wide column add 4 + 0.5 × 20 = 14.
                width += lineSpacingExtra + (lineSpacingMultiplier - 1) * mLineWidths[k]
            }
        }
        when (heightMode) {
            // EXACTLY forces the given size, while AT_MOST clamps the content size to it.
            MeasureSpec.EXACTLY -> height = specHeight.toFloat()
            MeasureSpec.AT_MOST -> height = min(height, specHeight.toFloat())
            MeasureSpec.UNSPECIFIED -> {}
        }
        when (widthMode) {
            MeasureSpec.EXACTLY -> width = specWidth.toFloat()
            MeasureSpec.AT_MOST -> width = min(width, specWidth.toFloat())
            MeasureSpec.UNSPECIFIED -> {}
        }
        // The float sizes are truncated toward zero.
        setMeasuredDimension(width.toInt(), height.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        //如果不需要竖排，就按普通模式来
        if (!mIsVerticalMode) {
            super.onDraw(canvas)
            return
        }
        if (mLineCount == 0) {
            return
        }
        val paint = this.paint
        // Drawing goes straight through the paint, so its color and state are synced here rather
        // than left to TextView.
        paint.color = currentTextColor
        paint.drawableState = drawableState
        val fontMetrics = paint.fontMetricsInt
        val text = text.toString().toCharArray()
        //保存当前画布
        canvas.save()
        // x is the left edge of the current column; the first column sits against the right
        // padding.
        var x = (width - paddingRight).toFloat() - mLineWidths[0]
        var y = paddingTop.toFloat()
        var lineNo = 0
        //从右往左、从上往下，将每个字符都画到画布对应的位置
        //取一个字符
        var i = 0
        while (i < text.size) {

            //先判断该字符是否需要旋转
            val unicode = Character.codePointAt(text, i)
            val charCount = Character.charCount(unicode)

            //CJK字符保持原来的状态竖排显示：
            //  开
            //  发
            //非CJK字符顺时针旋转90°显示
            val isHorizontal = !isCJKCharacter(unicode)
            //存一下当前的画布，后面好还原回来
            val saveCount = canvas.save()
            //顺时针旋转90度
            if (isHorizontal) {
                // Rotating about (x, y) turns the baseline so it runs down the column from the
                // current point.
                canvas.rotate(90f, x, y)
            }
            val descent = fontMetrics.descent
            val ascent = fontMetrics.ascent
            val height = fontMetrics.bottom - fontMetrics.top
            val drawY = if (isHorizontal) {
                // Shifts the rotated glyph by half the gap between the column width and the font's
                // top-to-bottom height, then by the descent, to place it inside the column.
                y - (mLineWidths[lineNo] - height) / 2 - descent
            } else {
                // The baseline sits one ascent below y, so the glyph's top lines up with y.
                y - ascent
            }
            //画出当前字
            canvas.drawText(text, i, charCount, x, drawY, paint)
            //把画布还原到没有旋转过的状态
            canvas.restoreToCount(saveCount)
            // A new column starts once the char just drawn reaches the recorded break index. The
            // lineNo + 1 bound keeps the array index in range.
            i += charCount
            //如果这一列字已经用完了，就要换新的一列，将y重新设置到该列的顶部
            if (i < text.size
                && i - charCount + 1 > mLineBreakIndex[lineNo]
                && lineNo + 1 < mLineWidths.size
            ) {

                //换一列
                lineNo += 1

                //x需要减去新一列的宽度和行间距
                x -= mLineWidths[lineNo] * lineSpacingMultiplier + lineSpacingExtra

                //重置y
                y = paddingTop.toFloat()
                // The y advance is skipped because y was just reset to the top of the new column.
                continue
            }

            //上一个字在旋转后是横着的，所以算y的时候要加上它的宽度
            y += if (isHorizontal) {//是否是非CJK字符
                paint.measureText(text, i - charCount, charCount)
            } else {
                (fontMetrics.descent - fontMetrics.ascent).toFloat()
            }
        }
        //把画布还原回去
        canvas.restore()
    }

    init {
        // Applies the default typeface to every instance.
        init()
    }

    companion object {

        /**
         * Returns true for code points in the CJK, kana, hangul and fullwidth blocks listed below;
         * these are drawn upright and everything else is rotated.
         */
        private fun isCJKCharacter(input: Int): Boolean {
            return (Character.UnicodeBlock.of(input) === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || Character.UnicodeBlock.of(input) === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || Character.UnicodeBlock.of(input) === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || Character.UnicodeBlock.of(input) === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || Character.UnicodeBlock.of(input) === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                    || Character.UnicodeBlock.of(input) === Character.UnicodeBlock.HANGUL_SYLLABLES
                    || Character.UnicodeBlock.of(input) === Character.UnicodeBlock.HANGUL_JAMO
                    || Character.UnicodeBlock.of(input) === Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
                    || Character.UnicodeBlock.of(input) === Character.UnicodeBlock.HIRAGANA
                    || Character.UnicodeBlock.of(input) === Character.UnicodeBlock.KATAKANA
                    || Character.UnicodeBlock.of(input) === Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS)
        }
    }
}
