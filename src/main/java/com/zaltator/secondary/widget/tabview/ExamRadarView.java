/*
 * Draws a radar chart in one of five states: onDraw always paints a frame of concentric circles,
 * spokes and vertex dots, then adds content chosen by mRadarType. The setType methods switch the
 * state, store its data and call requestLayout and invalidate. In the loading state a repeating
 * ValueAnimator writes three ring progress lists and flags, which drawLoadType reads on the next
 * frame. Every vertex position comes from getPointSet, which walks a circle with PathMeasure
 * starting at the top and going clockwise, so vertex i, label i and value i line up. onMeasure
 * sizes the view from the outer radius plus room for labels, and caches the centre that all
 * drawing uses.
 */
package com.zaltator.secondary.widget.tabview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zaltator.secondary.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExamRadarView extends View {
    /**
     * Centre messages for the error, practice-less and not-open states; RADAR_TEXT1 with
     * RADAR_TEXT2, and RADAR_TEXT3 with RADAR_TEXT4, are drawn as two stacked lines.
     */
    private static final String RADER_TEXT_ERROR = "轻触重新加载";
    private static final String RADAR_TEXT1 = "你练习太少";
    private static final String RADAR_TEXT2 = "还无法预测";
    private static final String RADAR_TEXT3 = "暂未开通预测分";
    private static final String RADAR_TEXT4 = "敬请期待";

    /**
     * State codes stored in mRadarType; onDraw picks one draw method per code, and any other value
     * draws only the frame.
     */
    private static final int TYPE_NO_OPEN = 1;
    private static final int TYPE_PRACTICE_LESS = 2;
    private static final int TYPE_OPEN = 3;
    private static final int TYPE_LOAD_ERROR = 4;
    private static final int TYPE_LOADING = 5;

    /**
     * Grade codes passed to setTypeOpen; getLinearGradient maps each to a two-colour gradient at
     * 0x80 alpha, and any other value (drawLoadType passes -1) gets a single opaque colour.
     */
    public static final int GRADE_BAD = 1;
    public static final int GRADE_BETTER = 2;
    public static final int GRADE_GOOD = 3;

    private Context mContext;
    /**
     * Labels for the practice-less state; their count also becomes mSide.
     */
    private List<String> tagLess;
    /**
     * In the open state these are values from 0 to 100, one per vertex; when shorter than mSide,
     * getGradientPath uses mMinValue for the missing vertices.
     */
    private List<Integer> mProgressData;//用于存储选中的要绘制的多边形顶点百分比
    private List<String> mProgressTextData;
    /**
     * A list of 100s, mSide long, built by setTypeLoading; getDataProgress scales it to give each
     * loading ring its current size.
     */
    private List<Integer> mLoadPro;
    /**
     * Current progress of each of the three loading rings, rewritten on every animator frame and
     * read by drawLoadType.
     */
    private List<Integer> mLoadPro1;
    private List<Integer> mLoadPro2;
    private List<Integer> mLoadPro3;
    /**
     * Default labels for the not-open state, also used by getDataText, which picks one per vertex
     * by index modulo five.
     */
    private String[] tagNo = {"听", "读", "看", "写", "说"};

    /**
     * Set once in init from the display width; every ring, vertex and label position is a fraction
     * of it.
     */
    private float mOutCirleRadius;//最外层圆半径

    private Paint mPaintOuterPolygon;//外层多边形画笔
    private Paint mPaintInnerPolygon;//内层多边形画笔
    /**
     * Stroke paint whose width, derived from mOutCirleRadius in initPaint, makes each shadow
     * circle fill the band between two frame circles.
     */
    private Paint mPaintInnerShadow;
    private Paint mPaintShaderRadar;
    private Paint mPaintInnerText;
    private Paint mPaintOuterText;
    private Paint mPaintOuterDot;
    /**
     * One fill paint per loading ring, so each ring keeps its own alpha and shader while the three
     * overlap.
     */
    private Paint mPaintLoadRadar_1;
    private Paint mPaintLoadRadar_2;
    private Paint mPaintLoadRadar_3;

    /**
     * Chart centre computed in onMeasure; it stays zero until the first measure pass that gets
     * past the early return.
     */
    private float mCenterX;
    private float mCenterY;

    /**
     * Number of vertices; setmSide and setTypeOpen clamp it to at least 3, setTypeNoOpen forces 5
     * and setTypePracticeLess copies the label count.
     */
    private int mSide = 5;
    private int mRadarType = 1;
    private int mGrade = 1;
    /**
     * Lowest value drawn in the open state, and the starting percentage of its grow-in animation.
     */
    private int mMinValue = 10;
    private int mViewHeight;
    private int mViewWidth;
    /**
     * The repeating loading animator, kept in a field so state changes and detaching can cancel it
     * and reattaching can restart it.
     */
    public ValueAnimator mLoadAniValue;

    /**
     * Set by the loading animator to mark which rings are active on the current frame;
     * drawLoadType skips any ring whose flag is false.
     */
    private boolean startLayer1;
    private boolean startLayer2;
    private boolean startLayer3;

    public ExamRadarView(Context context) {
        this(context, null);
    }

    public ExamRadarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExamRadarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // init has to run here because onMeasure returns early while mPaintOuterText is still
        // null.
        init();
    }

    /**
     * Once the paints exist, this replaces the parent's measure specs with a size derived from the
     * outer radius, and the same pass fixes mCenterX and mCenterY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Before init has built the paints, or with fewer than three sides, the size from
        // super.onMeasure stands and the centre is left unchanged.
        if(mPaintOuterText == null || mOutCirleRadius <= 0 || mSide < 3){
            return;
        }
        // A sample label whose width is reserved on each side of the circle.
        String text = "听(100%)";
        float textH = mPaintOuterText.descent() - mPaintOuterText.ascent();
        float textW;
        textW = mPaintOuterText.measureText(text);

        // Height is the diameter plus a 12dp margin on each side plus one label height above and
        // one below. Example: radius 100, dp2Px(24) returning 24 and textH 16 give height 256 and
        // centre y 100 + 16 + 12 = 128.
        mViewHeight = (int) (mOutCirleRadius * 2 + DisplayUtils.dp2Px(24) + textH * 2);
        mViewWidth = (int) (mOutCirleRadius * 2 + DisplayUtils.dp2Px(24) + textW * 2);

        mCenterY = mOutCirleRadius + textH + DisplayUtils.dp2Px(12);
        mCenterX = mOutCirleRadius + textW  + DisplayUtils.dp2Px(12);
        // The lower vertices of a triangle sit half a radius below the centre, so the label row
        // under the circle is dropped. Width loses 16dp and the centre moves 8dp left, which takes
        // 8dp off each side.
        if(mSide == 3){
            mViewHeight = (int) (mViewHeight - (textH + DisplayUtils.dp2Px(10)));
            mViewWidth = mViewWidth - DisplayUtils.dp2Px(16);
            mCenterX = mCenterX - DisplayUtils.dp2Px(8);
        }
        // The lower pentagon labels get their baseline only 6dp below the circle, so most of the
        // lower label row is removed and the width loses 2dp on each side.
        if(mSide == 5){
            mViewHeight = (int) (mViewHeight - (textH + DisplayUtils.dp2Px(2)));
            mViewWidth = mViewWidth -DisplayUtils.dp2Px(4);
            mCenterX = mCenterX -DisplayUtils.dp2Px(2);
        }

        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    public void init() {
        //初始化各种值
        mProgressData = new ArrayList<>();
        // Example: 114px on a 375px-wide display, about 328px on a 1080px one.
        mOutCirleRadius = DisplayUtils.getDisplayWidth() * 114.0f / 375.0f;

        // Must come after the radius is set, because the shadow stroke width is derived from it.
        initPaint();

        requestLayout();
    }

    /**
     * Builds every paint once; onDraw reuses them and only swaps their shaders and alphas.
     */
    public void initPaint() {
        mPaintOuterPolygon = new Paint();
        mPaintOuterPolygon.setAntiAlias(true);
        mPaintOuterPolygon.setColor(0xffe6e6e6);//设置画笔的颜色
        mPaintOuterPolygon.setStrokeWidth(2f);//设置画笔的宽度
        mPaintOuterPolygon.setStyle(Paint.Style.STROKE);//设置画笔的风格

        mPaintInnerPolygon = new Paint();
        mPaintInnerPolygon.setAntiAlias(true);
        mPaintInnerPolygon.setColor(0xffe6e6e6);//设置画笔的颜色
        mPaintInnerPolygon.setStrokeWidth(2);//设置画笔的宽度
        // Dashes of 5px with 5px gaps, used for the inner circles and the spokes.
        mPaintInnerPolygon.setPathEffect(new DashPathEffect(new float[]{5f, 5f}, 0));
        mPaintInnerPolygon.setStyle(Paint.Style.STROKE);//设置画笔的风格

        mPaintInnerShadow = new Paint();
        mPaintInnerShadow.setAntiAlias(true);
        mPaintInnerShadow.setColor(0xfffcfcfc);//设置画笔的颜色
        // A fifth of the radius is the gap between neighbouring frame circles. Subtracting 2px
        // leaves 1px at each edge, half the 2px circle stroke, so the band stops where each
        // circle's stroke begins.
        mPaintInnerShadow.setStrokeWidth(mOutCirleRadius / 5 - 2);//设置画笔的宽度
        mPaintInnerShadow.setStyle(Paint.Style.STROKE);//设置画笔的风格

        mPaintOuterText = new Paint();
        mPaintOuterText.setAntiAlias(true);
        mPaintOuterText.setTextSize(DisplayUtils.dp2Px(12));
        mPaintOuterText.setColor(0xff979797);//设置画笔的颜色
        mPaintOuterText.setStyle(Paint.Style.FILL);//设置画笔的风格

        mPaintOuterDot = new Paint();
        mPaintOuterDot.setAntiAlias(true);
        mPaintOuterDot.setStrokeWidth(1f);
        mPaintOuterDot.setColor(0xffffffff);//设置画笔的颜色
        mPaintOuterDot.setStyle(Paint.Style.FILL);

        mPaintInnerText = new Paint();
        mPaintInnerText.setAntiAlias(true);
        mPaintInnerText.setTextSize(DisplayUtils.dp2Px(14));
        mPaintInnerText.setColor(0xff3c3c3c);//设置画笔的颜色
        mPaintInnerText.setStyle(Paint.Style.FILL);//设置画笔的风格

        mPaintShaderRadar = new Paint();
        mPaintShaderRadar.setAntiAlias(true);
        mPaintShaderRadar.setColor(0x80f897a4);//设置画笔的颜色
        mPaintShaderRadar.setStyle(Paint.Style.FILL_AND_STROKE);//设置画笔的风格

        mPaintLoadRadar_1 = new Paint();
        mPaintLoadRadar_1.setAntiAlias(true);
        mPaintLoadRadar_1.setColor(0x8051b0e6);//设置画笔的颜色
        mPaintLoadRadar_1.setStyle(Paint.Style.FILL_AND_STROKE);//设置画笔的风格

        mPaintLoadRadar_2 = new Paint();
        mPaintLoadRadar_2.setAntiAlias(true);
        mPaintLoadRadar_2.setColor(0x8051b0e6);//设置画笔的颜色
        mPaintLoadRadar_2.setStyle(Paint.Style.FILL_AND_STROKE);//设置画笔的风格

        mPaintLoadRadar_3 = new Paint();
        mPaintLoadRadar_3.setAntiAlias(true);
        mPaintLoadRadar_3.setColor(0x8051b0e6);//设置画笔的颜色
        mPaintLoadRadar_3.setStyle(Paint.Style.FILL_AND_STROKE);//设置画笔的风格
    }

    /**
     * Clamped to at least 3 so getPointSet always gets three or more vertices; the view is
     * remeasured because the size rules differ for 3 and 5 sides.
     */
    public void setmSide(int count) {
        mSide = count < 3 ? 3 : count;
        requestLayout();
        invalidate();
    }

    /**
     * Three rings grow from the centre one after another and fade out, in an endless loop.
     */
    public void setTypeLoading() {
        requestLayout();
        mRadarType = TYPE_LOADING;
        // All values are 100 so that getDataProgress returns the animated value itself for every
        // vertex.
        mLoadPro = new ArrayList<>();
        for (int i = 0; i < mSide; i++) {
            mLoadPro.add(100);
        }
        if (mLoadPro1 != null) {
            mLoadPro1 = new ArrayList<>();
        }
        if (mLoadPro2 != null) {
            mLoadPro2 = new ArrayList<>();
        }
        if (mLoadPro3 != null) {
            mLoadPro3 = new ArrayList<>();
        }
        // Cancels a running animator before replacing it, so two listeners never write the ring
        // lists at the same time.
        if (mLoadAniValue != null && mLoadAniValue.isRunning()) {
            mLoadAniValue.cancel();
        }
        // The range 0 to 184 over 1840ms, linear, is 10ms per unit. Ring 1 uses units 0 to 100,
        // ring 2 starts 42 units (420ms) later and ring 3 starts 84 units later, ending exactly at
        // 184.
        mLoadAniValue = ValueAnimator.ofInt(0, 184);
        mLoadAniValue.setInterpolator(new LinearInterpolator());
        mLoadAniValue.setDuration(1840);
        mLoadAniValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The flags are cleared on every frame, so a ring outside its window is not drawn.
                startLayer1 = false;
                startLayer2 = false;
                startLayer3 = false;
                int value =((Integer) animation.getAnimatedValue());

                if (value <= 100) {
                    startLayer1 = true;
                    // With min 0 and every input at 100, each vertex equals value; for example,
                    // value 37 gives 37 for every vertex.
                    mLoadPro1 = getDataProgress(mLoadPro, mSide, value, 0);
                    if (value <= 20) {
                        // Alpha rises over the first 20 units and then falls. Value 20 gives
                        // 20*255/100 = 51, value 21 gives 79*255/400 = 50 and value 100 gives 0,
                        // so the fade is continuous and ends fully transparent.
                        mPaintLoadRadar_1.setAlpha(value * 255 / 100);
                    } else {
                        mPaintLoadRadar_1.setAlpha((100 - value) * 255 / 400);
                    }
                }
                if (value > 42 && value <= 142) {
                    startLayer2 = true;
                    // Shifts the window so that ring 2 follows the same 0 to 100 curve; value 92,
                    // for example, gives 50.
                    int radar2Pro = value - 42;
                    mLoadPro2 = getDataProgress(mLoadPro, mSide, radar2Pro, 0);
                    if (radar2Pro <= 20) {
                        mPaintLoadRadar_2.setAlpha(radar2Pro * 255 / 100);
                    } else {
                        mPaintLoadRadar_2.setAlpha((100 - radar2Pro) * 255 / 400);
                    }
                }
                if (value > 84) {
                    startLayer3 = true;
                    // Ring 3 needs no upper bound because value never exceeds 184, which maps to
                    // 100.
                    int radar3Pro = value - 84;
                    mLoadPro3 = getDataProgress(mLoadPro, mSide, radar3Pro, 0);
                    if (radar3Pro <= 20) {
                        mPaintLoadRadar_3.setAlpha(radar3Pro * 255 / 100);
                    } else {
                        mPaintLoadRadar_3.setAlpha((100 - radar3Pro) * 255 / 400);
                    }
                }
                invalidate();
            }
        });
        // The loop runs until stopLoadAnimal or onDetachedFromWindow cancels it.
        mLoadAniValue.setRepeatCount(ValueAnimator.INFINITE);
        mLoadAniValue.start();
    }

    /**
     * Five sides match the five default labels in tagNo.
     */
    public void setTypeNoOpen() {
        stopLoadAnimal();
        mRadarType = TYPE_NO_OPEN;
        mSide = 5;
        requestLayout();
        invalidate();
    }

    /**
     * The list is kept by reference and its size becomes mSide without clamping; a null list
     * throws on size().
     */
    public void setTypePracticeLess(List<String> tagNoOpens) {
        stopLoadAnimal();
        mRadarType = TYPE_PRACTICE_LESS;
        tagLess = tagNoOpens;
        mSide = tagNoOpens.size();
        requestLayout();
        invalidate();
    }

    /**
     * Stores the labels and values for the scored state, and grade picks the gradient colours.
     * With isAni the values grow from mMinValue to full over 200ms; otherwise they are drawn as
     * given.
     */
    public void setTypeOpen(List<String> textDataList, List<Integer> progressData, int grade, boolean isAni) {
        stopLoadAnimal();
        mRadarType = TYPE_OPEN;
        mGrade = grade;

        mProgressTextData = textDataList;
        // drawOuterText matches labels to vertices cyclically, so the label count need not equal
        // the value count.
        mSide = progressData.size() < 3 ? 3 : progressData.size();

        stopLoadAnimal();
        if (isAni) {
            // Each frame scales every value by the animated percentage and clamps it into
            // mMinValue to 100. Example: at frame 50 a value of 80 draws at 40, while a value of
            // 10 gives 5 and is raised to 10.
            ValueAnimator aniFirst = ValueAnimator.ofInt(mMinValue, 100);
            aniFirst.setInterpolator(new LinearInterpolator());
            aniFirst.setDuration(200);
            aniFirst.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value =  ((Integer) animation.getAnimatedValue());
                    mProgressData = getDataProgress(progressData, mSide, value, mMinValue);
                    requestLayout();
                    invalidate();
                }
            });
            aniFirst.start();
        } else {
            // Used unclamped; vertices beyond the end of the list fall back to mMinValue in
            // getGradientPath.
            mProgressData = progressData;
            requestLayout();
            invalidate();
        }
    }

    public void setTypeLoadError() {
        stopLoadAnimal();
        mRadarType = TYPE_LOAD_ERROR;
        requestLayout();
        invalidate();
    }

    /**
     * Only cancels; the field is kept, so onAttachedToWindow can restart the animator.
     */
    public void stopLoadAnimal() {
        if (mLoadAniValue != null && mLoadAniValue.isRunning()) {
            mLoadAniValue.cancel();
        }
    }

    /**
     * Returns exactly side values, each originData[i] * progress / 100 in integer arithmetic,
     * clamped to min..100. A missing index, a null entry or a null list throws inside the try, so
     * that vertex keeps min. Example: 75 at progress 30 gives 2250/100 = 22.
     */
    public List<Integer> getDataProgress(List<Integer> originData, int side, int progress, int min) {
        List<Integer> mTempDataProgress = new ArrayList<>();
        for (int i = 0; i < side; i++) {
            int p = min;
            try {
                p = originData.get(i) * progress / 100;
                p = p < min ? min : p;
                p = p > 100 ? 100 : p;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTempDataProgress.add(p);
        }
        return mTempDataProgress;
    }
    /**
     * Builds one label per vertex: the tagNo entry for that index modulo five, then the value in
     * parentheses with a percent sign. Each value is clamped to minValue..100 (120 shows as 100),
     * and a missing or null value shows minValue.
     */
    public List<String> getDataText(List<Integer> originData, int mSide, int minValue) {
        List<String> mTempTextData = new ArrayList<>();
        int unitLength = tagNo.length;
        for (int i = 0; i < mSide; i++) {
            int p = minValue;
            try {
                p = originData.get(i);
                p = p < minValue ? minValue : p;
                p = p > 100 ? 100 : p;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTempTextData.add(tagNo[i%unitLength] + "(" + p + "%)");
        }
        return mTempTextData;
    }


    /**
     * The frame goes first, so each state's content lies on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas, mCenterX, mCenterY, mOutCirleRadius, mSide);

        if (mRadarType == TYPE_NO_OPEN) {
            drawNoOpenType(canvas, mCenterX, mCenterY, mOutCirleRadius, mSide);
        } else if (mRadarType == TYPE_PRACTICE_LESS) {
            drawPracticeLessType(canvas, mCenterX, mCenterY, mOutCirleRadius, mSide);
        } else if (mRadarType == TYPE_OPEN) {
            drawOpenType(canvas, mCenterX, mCenterY, mOutCirleRadius, mSide, mGrade, mProgressData, mProgressTextData);
        } else if (mRadarType == TYPE_LOADING) {
            drawLoadType(canvas, mCenterX, mCenterY, mOutCirleRadius, mSide);
        } else if (mRadarType == TYPE_LOAD_ERROR) {
            drawLoadTypeError(canvas, mCenterX, mCenterY, mOutCirleRadius, mSide);
        }
    }

    /**
     * Draws rings at 100, 80, 60, 40 and 20 percent of the radius, the outer one solid and the
     * rest dashed. It adds shaded bands between 20–40 and 60–80 percent, dashed spokes to each
     * vertex and a dot at each outer vertex.
     */
    public void drawFrame(Canvas canvas, float centerX, float centerY, float outerRadius, int mSide) {
        // The five point sets share the same vertex angles and differ only in distance from the
        // centre, which getInnerPath needs to draw straight spokes.
        List<RadarPoint> mPointSet1 = getPointSet(centerX, centerY, outerRadius, mSide, 100);
        List<RadarPoint> mPointSet2 = getPointSet(centerX, centerY, outerRadius, mSide, 80);
        List<RadarPoint> mPointSet3 = getPointSet(centerX, centerY, outerRadius, mSide, 60);
        List<RadarPoint> mPointSet4 = getPointSet(centerX, centerY, outerRadius, mSide, 40);
        List<RadarPoint> mPointSet5 = getPointSet(centerX, centerY, outerRadius, mSide, 20);

        Path frame1 = getCirclePath(centerX, centerY, outerRadius, 100);
        Path frame2 = getCirclePath(centerX, centerY, outerRadius, 80);
        Path frame3 = getCirclePath(centerX, centerY, outerRadius, 60);
        Path frame4 = getCirclePath(centerX, centerY, outerRadius, 40);
        Path frame5 = getCirclePath(centerX, centerY, outerRadius, 20);

        // Layers 1 and 3 give radii of 0.3 and 0.7 of the outer radius, midway between the 20/40
        // and 60/80 circles.
        Path shadowCircle = getShadowCircle(centerX, centerY, outerRadius,1,3);
        Path innerPath = getInnerPath(centerX, centerY, mPointSet1, mPointSet2, mPointSet3, mPointSet4, mPointSet5);

        Path outDotCircle = getDotCircle(DisplayUtils.dp2Px(2), mPointSet1);
        Path inDotCircle = getDotCircle(DisplayUtils.dp2Px(2) - 1, mPointSet1);

        canvas.drawPath(frame1, mPaintOuterPolygon);
        canvas.drawPath(frame2, mPaintInnerPolygon);
        canvas.drawPath(frame3, mPaintInnerPolygon);
        canvas.drawPath(frame4, mPaintInnerPolygon);
        canvas.drawPath(frame5, mPaintInnerPolygon);
        canvas.drawPath(shadowCircle, mPaintInnerShadow);
        canvas.drawPath(innerPath, mPaintInnerPolygon);
        // The dot outline is stroked first and then filled with a radius one pixel smaller,
        // leaving a thin ring around each vertex.
        canvas.drawPath(outDotCircle, mPaintOuterPolygon);
        canvas.drawPath(inDotCircle, mPaintOuterDot);
    }

    /**
     * Draws two centred lines, the first with its baseline 5dp above the centre and the second one
     * text height below that point, less 2dp, then puts the tagNo labels at the outer vertices.
     */
    public void drawNoOpenType(Canvas canvas, float centerX, float centerY, float outerRadius, int mSide) {
        canvas.drawText(RADAR_TEXT3, centerX - mPaintInnerText.measureText(RADAR_TEXT3) / 2, centerY - DisplayUtils.dp2Px(5), mPaintInnerText);
        canvas.drawText(RADAR_TEXT4, centerX - mPaintInnerText.measureText(RADAR_TEXT4) / 2, centerY + (mPaintInnerText.descent() - mPaintInnerText.ascent()) - DisplayUtils.dp2Px(2), mPaintInnerText);
        //外层文本数据
        List<RadarPoint> mOutPointPaintText = getPointSet(centerX, centerY, outerRadius, mSide , 100);
        drawOuterText(canvas, Arrays.asList(tagNo), mOutPointPaintText,mCenterX,mCenterY,mOutCirleRadius, mPaintOuterText);
    }

    /**
     * Uses the same two-line centre layout as the not-open state, with labels taken from tagLess.
     */
    public void drawPracticeLessType(Canvas canvas, float centerX, float centerY, float outerRadius, int mSide) {
        String tagText1 = RADAR_TEXT1;
        String tagText2 = RADAR_TEXT2;
        canvas.drawText(tagText1, centerX - mPaintInnerText.measureText(tagText1) / 2, centerY - DisplayUtils.dp2Px(5), mPaintInnerText);
        canvas.drawText(tagText2, centerX - mPaintInnerText.measureText(tagText2) / 2, centerY + (mPaintInnerText.descent() - mPaintInnerText.ascent()) - DisplayUtils.dp2Px(2), mPaintInnerText);
        //外层文本数据
        List<RadarPoint> mOutPointPaintText = getPointSet(centerX, centerY, outerRadius, mSide , 100);
        drawOuterText(canvas, tagLess, mOutPointPaintText, centerX, centerY, outerRadius, mPaintOuterText);
    }


    /**
     * Labels are drawn first and the filled value polygon over them; the gradient is rebuilt on
     * every draw from grade.
     */
    public void drawOpenType(Canvas canvas, float centerX, float centerY, float outerRadius, int mSide, int grade, List<Integer> tempOriginProgress, List<String> mTempTextData) {
        List<RadarPoint> mOutPointPaintText = getPointSet(centerX, centerY, outerRadius, mSide, 100);
        drawOuterText(canvas, mTempTextData, mOutPointPaintText, centerX,centerY,outerRadius, mPaintOuterText);

        mPaintShaderRadar.setShader(getLinearGradient(centerX, centerY, outerRadius, grade));
        Path path2 = getGradientPath(centerX, centerY, outerRadius, mSide, mMinValue, tempOriginProgress, false);
        canvas.drawPath(path2, mPaintShaderRadar);
    }

    /**
     * Each active ring is a filled circle sized by that ring's percentage, because isError true
     * makes getGradientPath return a circle from the last vertex's value; all vertices are equal
     * here.
     */
    public void drawLoadType(Canvas canvas, float centerX, float centerY, float outerRadius, int mSide) {
        if (startLayer1) {
            mPaintLoadRadar_1.setShader(getLinearGradient(centerX, centerY, outerRadius, -1));
            Path path1 = getGradientPath(centerX, centerY, outerRadius, mSide, mMinValue, mLoadPro1, true);
            canvas.drawPath(path1, mPaintLoadRadar_1);
        }
        if (startLayer2) {
            mPaintLoadRadar_2.setShader(getLinearGradient(centerX, centerY, outerRadius, -1));
            Path path2 = getGradientPath(centerX, centerY, outerRadius, mSide, mMinValue, mLoadPro2, true);
            canvas.drawPath(path2, mPaintLoadRadar_2);
        }
        if (startLayer3) {
            mPaintLoadRadar_3.setShader(getLinearGradient(centerX, centerY, outerRadius, -1));
            Path path3 = getGradientPath(centerX, centerY, outerRadius, mSide, mMinValue, mLoadPro3, true);
            canvas.drawPath(path3, mPaintLoadRadar_3);
        }
    }

    /**
     * A single centred line with its baseline 2dp below the centre.
     */
    public void drawLoadTypeError(Canvas canvas, float centerX, float centerY, float outerRadius, int mSide) {
        canvas.drawText(RADER_TEXT_ERROR, centerX - mPaintInnerText.measureText(RADER_TEXT_ERROR) / 2, centerY + DisplayUtils.dp2Px(2), mPaintInnerText);
    }

    /**
     * Label i goes beside vertex i, with its text chosen by i modulo the list size, so a shorter
     * list repeats. Only indices 0 to 4 are handled and the method returns at index 5, so vertices
     * beyond the fifth get no label.
     */
    public void drawOuterText(Canvas canvas, List<String> textList, List<RadarPoint> pointList, float centerX, float centerY, float outerRadius, Paint paint) {
        if (textList == null || textList.size() == 0) {
            return;
        }
        if (pointList == null || pointList.size() == 0) {
            return;
        }
        int textSize = textList.size();
        int pointSize = pointList.size();
        float textHeight = paint.descent() - paint.ascent();
        for (int i = 0; i < pointSize; i++) {
            String text = textList.get(i % textSize);
            RadarPoint element = pointList.get(i);
            float angle = element.getAngle();
            float textWidth = paint.measureText(text);
            float resultX;
            float resultY;
            // Top vertex: text centred horizontally, baseline 10dp above the circle.
            if (i == 0) {
                resultX = centerX - textWidth / 2;
                resultY = centerY - outerRadius - DisplayUtils.dp2Px(10);
            } else if (i == 1) {
                // Vertex 1 is at the lower right for 3 sides, the rightmost point for 4 and the
                // upper right for 5. Adding half the text height centres the text vertically on
                // the vertex. The branch uses the field mSide.
                if(mSide == 3){
                    resultX = centerX + outerRadius + DisplayUtils.dp2Px(2);
                    resultY = element.getY() + textHeight / 2;
                } else if(mSide == 4) {
                    resultX = centerX + outerRadius + DisplayUtils.dp2Px(10);
                    resultY = centerY + textHeight / 2;
                } else {
                    resultX =centerX + outerRadius + DisplayUtils.dp2Px(8);
                    resultY = element.getY() + textHeight / 2;
                }
            } else if (i == 2) {
                // For 3 sides vertex 2 is at the lower left, so the text ends 2dp left of the
                // circle; for 4 it is the bottom point, centred below. Otherwise the text starts
                // at the vertex's x, just below the circle.
                if(mSide == 3) {
                    resultX = centerX - outerRadius - DisplayUtils.dp2Px(2) - textWidth;
                    resultY = element.getY() + textHeight / 2;
                } else if(mSide == 4) {
                    resultX = centerX - textWidth / 2;
                    resultY = centerY + outerRadius + DisplayUtils.dp2Px(10) + textHeight / 2;
                } else {
                    resultX = element.getX();
                    resultY = centerY +outerRadius + DisplayUtils.dp2Px(6);
                }
            } else if (i == 3) {
                // For 4 sides vertex 3 is the leftmost point; otherwise the text ends at the
                // vertex's x below the circle, mirroring index 2.
                if(mSide == 4) {
                    resultX = centerX - outerRadius - DisplayUtils.dp2Px(10) - textWidth;
                    resultY = centerY + textHeight / 2;
                } else {
                    resultX = element.getX() - textWidth;
                    resultY = centerY +outerRadius + DisplayUtils.dp2Px(6);
                }
            } else if (i == 4) {
                // The text ends 8dp left of the circle, level with the vertex.
                resultX = centerX - outerRadius - DisplayUtils.dp2Px(8) - textWidth;
                resultY = element.getY() + textHeight / 2;
            } else {
                // This leaves the whole method, not just the current iteration.
                return;
            }
            canvas.drawText(text, resultX, resultY, paint);
        }
    }


    /**
     * Adds one circle of the given radius per point, all in one path; an empty list yields an
     * empty path.
     */
    public Path getDotCircle(float radius, List<RadarPoint> mPointDataSet) {
        Path path = new Path();
        if (mPointDataSet.size() <= 0) {
            return path;
        }
        for (RadarPoint element : mPointDataSet) {
            path.addCircle(element.getX(), element.getY(), radius, Path.Direction.CW);
        }
        return path;
    }

    /**
     * Each layer n gives a circle of radius (0.2n + 0.1) times the outer radius. With radius 100
     * and a stroke of 18, layer 1 at 30 covers 21 to 39, between the rings at 20 and 40.
     */
    public Path getShadowCircle(float centerX, float centerY, float outerRadius, int... layer) {
        Path path = new Path();
        if (layer.length == 0) {
            return path;
        }
        for (int i : layer) {
            float mShadowRadius = outerRadius * (i * 0.2f + 0.1f);
            path.addCircle(centerX, centerY, mShadowRadius, Path.Direction.CW);
        }
        return path;
    }

    /**
     * For each vertex index, adds a subpath from the centre through the same-index point of every
     * set in order. drawFrame passes the sets outermost first, so each spoke runs out to 100
     * percent and back along itself. Sets of unequal size return an empty path.
     */
    public Path getInnerPath(float centerX, float centerY, List<RadarPoint>... mPointData) {
        Path path = new Path();
        if (mPointData.length == 0) {
            return path;
        }
        int mPointSize = mPointData[0].size();

        for (List<RadarPoint> element : mPointData) {
            if (element.size() != mPointSize) {
                return path;
            }
        }
        for (int i = 0; i < mPointSize; i++) {
            path.moveTo(centerX, centerY);
            for (int j = 0; j < mPointData.length; j++) {
                RadarPoint element = mPointData[j].get(i);
                path.lineTo(element.getX(), element.getY());
            }
        }
        return path;
    }

    /**
     * Builds a closed polygon through the points in list order, repeating the first point at the
     * end. An empty list throws on get(0).
     */
    public Path getFramePath(float centerX, float centerY, float radius, List<RadarPoint> pointList) {
        Path path = new Path();
        path.moveTo(pointList.get(0).getX(), pointList.get(0).getY());
        for (RadarPoint element : pointList) {
            path.lineTo(element.getX(), element.getY());
        }
        path.lineTo(pointList.get(0).getX(), pointList.get(0).getY());
        return path;
    }

    /**
     * Float arithmetic: radius 114 at progress 37 gives 42.18.
     */
    public Path getCirclePath(float centerX, float centerY, float radius, int progress) {
        Path path = new Path();
        path.addCircle(centerX, centerY, radius * progress / 100, Path.Direction.CW);
        return path;
    }

    /**
     * The gradient runs vertically from the top to the bottom of the outer circle, and MIRROR
     * repeats it reversed beyond those two points.
     */
    public LinearGradient getLinearGradient(float centerX, float centerY, float outerRadius, int grade) {
        int[] colors = new int[2];
        List<RadarPoint> pointSet = getGradientPoint(centerX, centerY, outerRadius);
        if (grade == GRADE_BETTER) {
            colors[0] = 0x80f29211;
            colors[1] = 0x80f4dc1a;
        } else if (grade == GRADE_GOOD) {
            colors[0] = 0x8016f27c;
            colors[1] = 0x800aa8f0;
        } else if (grade == GRADE_BAD) {
            colors[0] = 0x80f72a56;
            colors[1] = 0x80f5891e;
        } else {
            colors[0] = 0xff51b0e6;
            colors[1] = 0xff51b0e6;
        }
        RadarPoint element0 = pointSet.get(0);
        RadarPoint element1 = pointSet.get(1);
        LinearGradient linearGradient = new LinearGradient(element0.getX(), element0.getY(), element1.getX(), element1.getY(), colors[0], colors[1], Shader.TileMode.MIRROR);
        return linearGradient;
    }

    /**
     * Takes one point per vertex from originProgress, using minProgress past the end of the list
     * or for a null list. With isError false the result is the polygon through those points; with
     * isError true it is a circle sized by the value used for the last vertex.
     */
    public Path getGradientPath(float centerX, float centerY, float radius, int mSide, int minProgress, List<Integer> originProgress, boolean isError) {
        List<RadarPoint> mPointSet = new ArrayList<>();
        int tempSize = originProgress == null ? 0 : originProgress.size();
        int progress = 0;
        for (int i = 0; i < mSide; i++) {
            if(i <= tempSize - 1){
                progress = originProgress.get(i);
            } else {
                progress = minProgress;
            }
            // Each call rebuilds the full point set for that progress and keeps a single point
            // from it.
            RadarPoint element = getPointSelectProgress(centerX, centerY, radius, mSide, progress, i);
            mPointSet.add(element);
        }
        Path path;
        if (isError) {
            path = getCirclePath(centerX, centerY, radius, progress);
        } else {
            path = getFramePath(centerX, centerY, radius, mPointSet);
        }
        return path;
    }

    /**
     * Uses the same PathMeasure walk as getPointSet, sampled at 270 and 90 degrees, which are the
     * top and bottom of the circle.
     */
    public List<RadarPoint> getGradientPoint(float centerX, float centerY, float radius) {
        List<RadarPoint> mSidePointData = new ArrayList<>();
        Path path = new Path();
        path.addCircle(centerX, centerY, radius, Path.Direction.CW);
        PathMeasure mPath = new PathMeasure(path, false);//构造一个PathMeasure,传入Path和是否闭合
        float len = mPath.getLength();
        float[] retrievePoint = new float[2];
        float angle = 270;
        float afterCut0 = len * angle / 360;
        mPath.getPosTan(afterCut0, retrievePoint, null);
        RadarPoint element0 = new RadarPoint(retrievePoint[0], retrievePoint[1], angle);
        mSidePointData.add(element0);

        angle = 90;
        float afterCut1 = len * angle / 360;
        mPath.getPosTan(afterCut1, retrievePoint, null);
        RadarPoint element1 = new RadarPoint(retrievePoint[0], retrievePoint[1], angle);
        mSidePointData.add(element1);
        return mSidePointData;
    }

    public RadarPoint getPointSelectProgress(float centerX, float centerY, float radius, int side, int progress, int selectSide) {
        List<RadarPoint> pointSet = getPointSet(centerX, centerY, radius, side, progress);
        RadarPoint radarPoint = pointSet.get(selectSide);
        return radarPoint;
    }

    /**
     * Distance is measured along the circle from where addCircle starts it, the rightmost point,
     * going clockwise on screen, so 270 degrees lands at the top. Vertices then step by 360/mSide;
     * five sides give 270, 342, 54, 126 and 198, which are top, upper right, lower right, lower
     * left and upper left.
     */
    public List<RadarPoint> getPointSet(float centerX, float centerY, float radius, int mSide, int mProgress) {
        List<RadarPoint> mSidePointData = new ArrayList<>(mSide);
        Path path = new Path();
        path.addCircle(centerX, centerY, radius * mProgress / 100, Path.Direction.CW);
        PathMeasure mPath = new PathMeasure(path, false);//构造一个PathMeasure,传入Path和是否闭合
        float len = mPath.getLength();
        float[] retrievePoint = new float[2];

        float angleDiff = 360f / mSide;
        float initAngle = 270;

        for (int i = 0; i < mSide; i++) {
            // The modulo keeps the distance within one length of the path.
            float angle = (initAngle + i * angleDiff) % 360;
            float afterCut = len * angle / 360;
            mPath.getPosTan(afterCut, retrievePoint, null);
            RadarPoint element = new RadarPoint(retrievePoint[0], retrievePoint[1], angle);
            mSidePointData.add(element);
        }
        return mSidePointData;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Restarts the loading animator cancelled on detach, but only if the view is still in the
     * loading state.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRadarType == TYPE_LOADING && mLoadAniValue != null && !mLoadAniValue.isRunning()) {
            mLoadAniValue.start();
        }
    }

    /**
     * Cancels the endless loading animator so it does not keep running after the view leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopLoadAnimal();
        super.onDetachedFromWindow();
    }


    /**
     * Holds a point on a ring plus its angle in degrees, measured clockwise from the rightmost
     * point, as set by getPointSet. It is an inner class, so each instance keeps a reference to
     * its view.
     */
    public class RadarPoint {
        private float x;
        private float y;
        private float angle;

        RadarPoint(float x, float y, float angle) {
            this.x = x;
            this.y = y;
            this.angle = angle;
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

        public float getAngle() {
            return angle;
        }

        public void setAngle(float angle) {
            this.angle = angle;
        }

        @Override
        public String toString() {
            return "RadarPoint{" +
                    "x=" + x +
                    ", y=" + y +
                    ", angle=" + angle +
                    '}';
        }
    }
}
