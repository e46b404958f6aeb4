package com.torranor.banktl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rating view holding a score, star width, height, spacing and count (score 0 and 5 stars by
 * default), plus a paint, a drawn-star bitmap and a background drawable. Both constructors only
 * call View's constructor, so each field keeps its default until set elsewhere.
 */
public class Star extends View {


    private float starMark = 0;// 设置评分的分数
    private Paint mPaint;

    private int starDistance; // 星星之间的边距
    private int starWidth; //设置每个星星的宽度
    private int starHeight;
    private int starNum = 5; //设置数量 默认是5个星星

    private boolean isClick = true;

    /**
     * 绘制的星星
     */
    private Bitmap starDrawBitmap;
    /**
     * 绘制的背景星星
     */
    private Drawable starBackgroundDrawable;


    public Star(Context context) {
        super(context);
    }

    public Star(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
    }


}
