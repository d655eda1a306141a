/*
 * Shows a full-screen result screen after homework is submitted. It takes the homework item from
 * the launching intent and closes at once if the item is absent. Items flagged to show a rank read
 * a cached score, post it with the user's token to the rank endpoint, and switch the rank panel to
 * a with-score or without-score variant based on the reply. Other items show the no-rank panel and
 * play a timed sequence: scale-in, glow, stars and a check animation, then a fade-out that
 * finishes the activity. The two endless animators are kept in fields so onDestroy can cancel
 * them, and the back key is ignored throughout.
 */
package com.zaltator.secondary.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.request.baserequest.OkHttpClientHelper;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.ui.learn.work.WorkRankingAct;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.UIUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkCommitTipsAct extends BaseSimpleAct {

    private final String LOG_TAG = "WorkCommitTipsAct";

    private View mLightBgView;
    private View mFinshedBgView;
    private View mFinshedOkView;
    private View mFirstStar;
    private View mSecondeStar;
    private View mThreeStar;
    private View mFourStar;

    private FrameLayout mFlTopRootView;
    private FrameLayout mLayoutNoRank;
    private RelativeLayout mLayoutHasRank;
    private TextView mTvRank;
    private Button mBtnGotoRank;
    private ImageView mIvCloseRank;
    private ImageView mIvRankWithScore;
    private ImageView mIvRankWithoutScore;

    /**
     * Homework item passed in under "key_homework_item_bean". When it is null, onCreate finishes
     * before any view lookup, so every later method may assume it is set.
     */
    private HomeworkListItemRes mHomeworkListItemRes;

    /**
     * Endless glow rotation and star pulse. Both are assigned only in the glow fade's end
     * callback, so they stay null on the rank path; that is why onDestroy checks them before
     * cancelling.
     */
    private Animator mLightAnim;
    private Animator mStarAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView or Android throws, so this order has
        // to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.act_work_commit_tips);

        initIntent();
        // Without the item there is nothing to show or rank, so the activity closes without
        // binding any views.
        if (mHomeworkListItemRes == null) {
            FileLogUtils.i(LOG_TAG, "mHomeworkListItemRes == null");
            finish();
        } else {
            initView();
            initData();
        }
    }

    private void initView() {
        mLightBgView = findViewById(R.id.view_light_bg);
        mFinshedBgView = findViewById(R.id.work_finshed_tips);
        mFinshedOkView = findViewById(R.id.v_ok_anim);
        mFirstStar = findViewById(R.id.v_first_star);
        mSecondeStar = findViewById(R.id.v_seconde_star);
        mThreeStar = findViewById(R.id.v_three_star);
        mFourStar = findViewById(R.id.v_four_star);
        mFlTopRootView = (FrameLayout) findViewById(R.id.fl_top_root_view);
        mLayoutNoRank = (FrameLayout) findViewById(R.id.layout_no_rank);
        mLayoutHasRank = (RelativeLayout) findViewById(R.id.layout_has_rank);
        mTvRank = (TextView) findViewById(R.id.tv_ranking);
        mBtnGotoRank = (Button) findViewById(R.id.btn_goto_ranking);
        mIvCloseRank = (ImageView) findViewById(R.id.iv_close_rank);
        mIvRankWithScore = (ImageView) findViewById(R.id.iv_ranking_bg);
        mIvRankWithoutScore = (ImageView) findViewById(R.id.iv_ranking_no_score_bg);

        // The glow view is forced square, as wide as the display minus UIUtils.dip2px(40.0f). For
        // example, if that call returns 120 on a 1080-pixel-wide display, the view becomes 960 by
        // 960.
        int width = DisplayUtils.getDisplayWidth() - UIUtils.dip2px(40.0f);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLightBgView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        mLightBgView.setLayoutParams(layoutParams);
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Only this serializable extra is read. A missing extra, or one under another key,
            // leaves the field null and makes onCreate finish.
            mHomeworkListItemRes = (HomeworkListItemRes) getIntent().getSerializableExtra("key_homework_item_bean");
        }
    }

    private void initData() {
        //判断是否显示排行榜
        if (mHomeworkListItemRes.isShowRank()) {
            //取缓存的成绩，然后调接口
            String point = EtsUtils.readCacheWorkPointFromLocal(mHomeworkListItemRes.getId());
            // On this path no animation plays and nothing calls hidden(). The screen stays until
            // the close icon finishes it, and the back key cannot end it.
            getRank(point);
            mBtnGotoRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WorkCommitTipsAct.this, WorkRankingAct.class);
                    // Passes the same item under the same key, so WorkRankingAct receives it
                    // exactly as this screen did.
                    intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                    startActivity(intent);
                }
            });
            mIvCloseRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            showNoRankView();
        }
    }

    private void getRank(String point) {
        // This query-style string is only written to the log. The request below sends the values
        // as POST form fields to the bare endpoint instead.
        String url = SystemConstant.HOST_IP + "/point-service/homework/rank" + "&homework_id="
                + mHomeworkListItemRes.getId() + "&point=" + point;
        FileLogUtils.i(LOG_TAG, "getRank: " + url);
        // When StringUtils.strEmpty reports the cached score empty, no request is made and the
        // no-score rank panel appears straight away.
        if (StringUtils.strEmpty(point)) {
            showRankViewWithoutScore();
        } else {
            FormBody formBody = new FormBody.Builder()
                    .add("point", point)
                    .add("homework_id", mHomeworkListItemRes.getId())
                    .add("token", EtsApplication.userLoginInfo.getToken())
                    .build();
            Request request = new Request.Builder()
                    .url(SystemConstant.HOST_IP + "/point-service/homework/rank")
                    .post(formBody)
                    .build();
            Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
            // enqueue runs the call asynchronously, and OkHttp invokes the callback on a worker
            // thread. Each branch therefore hands its view changes to UIUtils.runUiThread instead
            // of touching views here.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    // A network failure falls back to the without-score panel, the same result as
                    // an empty cached score.
                    FileLogUtils.i(LOG_TAG, "getRank IOException = " + e);
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRankViewWithoutScore();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here on the worker thread. string() consumes it and it
                    // cannot be read twice, so the text is captured in a final local for the
                    // Runnable.
                    final String res = response.body().string();

                    FileLogUtils.i(LOG_TAG, "getRank response: " + res);
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                // data and rank are fetched before code is checked. A reply
                                // missing either one throws and lands in the catch, which gives
                                // the same without-score panel as a non-zero code.
                                JSONObject data = jsonObject.getJSONObject("data");
                                String code = jsonObject.getString("code");
                                String rank = data.getString("rank");

                                // Example: {"code":"0","data":{"rank":"12"}} shows 12. getString
                                // coerces a numeric 0 to "0", so both forms of the code match.
                                if (StringUtils.equals2Str(code, "0")) {
                                    showRankViewWithScore(rank);
                                } else {
                                    showRankViewWithoutScore();
                                }
                            } catch (JSONException e) {
                                FileLogUtils.i(LOG_TAG, "getRank JSONException: " + e);
                                showRankViewWithoutScore();
                            }
                        }
                    });
                }
            });
        }
    }

    private void showNoRankView() {
        //显示无排名背景
        if (mHomeworkListItemRes.isCompetition()) {
            mFinshedBgView.setBackgroundResource(R.mipmap.ic_competition_bg_without_ranking);
        }
        mLayoutHasRank.setVisibility(View.GONE);
        mLayoutNoRank.setVisibility(View.VISIBLE);
        // Only the no-rank panel runs the animation sequence, and that sequence ends by calling
        // hidden(), which finishes the activity.
        playAnim();

    }

    /**
     * Shows the rank layout with the no-score image and hides the rank text. For competitions,
     * that image's background is replaced.
     */
    private void showRankViewWithoutScore() {
        mLayoutNoRank.setVisibility(View.GONE);
        mLayoutHasRank.setVisibility(View.VISIBLE);
        mIvRankWithoutScore.setVisibility(View.VISIBLE);
        mIvRankWithScore.setVisibility(View.GONE);
        mTvRank.setVisibility(View.GONE);

        if (mHomeworkListItemRes.isCompetition()) {
            mIvRankWithoutScore.setBackgroundResource(R.mipmap.ic_competition_bg_with_ranking_no_score);
        }
    }

    /**
     * Shows the rank layout with the score image and the rank text set from the reply.
     * Competitions get their own background on the score image.
     */
    private void showRankViewWithScore(String rank) {
        mLayoutNoRank.setVisibility(View.GONE);
        mLayoutHasRank.setVisibility(View.VISIBLE);
        mIvRankWithoutScore.setVisibility(View.GONE);
        mIvRankWithScore.setVisibility(View.VISIBLE);
        mTvRank.setVisibility(View.VISIBLE);
        mTvRank.setText(rank);

        if (mHomeworkListItemRes.isCompetition()) {
            mIvRankWithScore.setBackgroundResource(R.mipmap.ic_competition_bg_with_ranking);
        }
    }

    private void playAnim() {
        AnimatorSet finshedAnimatorSet = new AnimatorSet();
        Animator animator = playFullBgAnim();
        // The set holds a single child, so playSequentially simply starts the entrance set from
        // playFullBgAnim.
        finshedAnimatorSet.playSequentially(animator);

        finshedAnimatorSet.start();
    }

    /**
     * Builds the star pulses without starting them. Each star fades dim to bright to dim every
     * 1000 ms, and the third star dips lower, to 0.1. Start delays of 0, 200, 200 and 400 ms put
     * the stars out of step. Each star is made VISIBLE when its animator starts, so the layout can
     * keep it hidden until then.
     */
    private Animator playAfterAnim() {
        AnimatorSet starAnimatorSet = new AnimatorSet();

        ValueAnimator firstStarAlpha = ObjectAnimator.ofFloat(mFirstStar, "alpha", 0.2f, 1.0f, 0.2f);
        firstStarAlpha.setDuration(1000);
        firstStarAlpha.setStartDelay(200);
        firstStarAlpha.setRepeatCount(ValueAnimator.INFINITE);
        firstStarAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

                mFirstStar.setVisibility(View.VISIBLE);
            }
        });

        ValueAnimator secondStarAlpha = ObjectAnimator.ofFloat(mSecondeStar, "alpha", 0.2f, 1.0f, 0.2f);
        secondStarAlpha.setDuration(1000);
        secondStarAlpha.setStartDelay(400);
        secondStarAlpha.setRepeatCount(ValueAnimator.INFINITE);
        secondStarAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

                mSecondeStar.setVisibility(View.VISIBLE);
            }
        });

        ValueAnimator threeStarAlpha = ObjectAnimator.ofFloat(mThreeStar, "alpha", 0.1f, 1.0f, 0.1f);
        threeStarAlpha.setDuration(1000);
        threeStarAlpha.setStartDelay(0);
        threeStarAlpha.setRepeatCount(ValueAnimator.INFINITE);
        threeStarAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

                mThreeStar.setVisibility(View.VISIBLE);
            }
        });

        ValueAnimator fourStarAlpha = ObjectAnimator.ofFloat(mFourStar, "alpha", 0.2f, 1.0f, 0.2f);
        fourStarAlpha.setDuration(1000);
        fourStarAlpha.setStartDelay(200);
        fourStarAlpha.setRepeatCount(ValueAnimator.INFINITE);
        fourStarAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

                mFourStar.setVisibility(View.VISIBLE);
            }
        });

        // Every child repeats forever, so this set never ends by itself. The caller stores it in
        // mStarAnim so it can be cancelled later.
        starAnimatorSet.playTogether(firstStarAlpha, secondStarAlpha, threeStarAlpha, fourStarAlpha);

        return starAnimatorSet;
    }

    /**
     * Builds the entrance set of six animators that all start together on the finished background
     * and the glow. The longest runs 1500 ms. The later stages are chained from the glow fade's
     * end, not from the set's end.
     */
    private Animator playFullBgAnim() {
        AnimatorSet fullBgAnimatorSet = new AnimatorSet();

        // Scaling 0.5 to 1.05 to 1.0 overshoots slightly and then settles. This is the longest
        // entry at 1500 ms, so it is still running when the glow fade ends at 1000 ms.
        ValueAnimator mFinshedBgScaleX = ObjectAnimator.ofFloat(mFinshedBgView, "scaleX", 0.5f, 1.05f, 1.0f);
        mFinshedBgScaleX.setDuration(1500);
        mFinshedBgScaleX.setInterpolator(new LinearInterpolator());

        ValueAnimator mFinshedBgScaleY = ObjectAnimator.ofFloat(mFinshedBgView, "scaleY", 0.5f, 1.05f, 1.0f);
        mFinshedBgScaleY.setDuration(1500);
        mFinshedBgScaleY.setInterpolator(new LinearInterpolator());

        ValueAnimator lightAlpha = ObjectAnimator.ofFloat(mLightBgView, "alpha", 0.0f, 1.0f);
        lightAlpha.setDuration(1000);
        // Everything after the entrance starts here, 1000 ms in: the check frame animation, the
        // glow rotation, the stars and the scheduled exit.
        lightAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                mFinshedOkView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The background is set and then read back as an AnimationDrawable. The
                        // cast needs R.drawable.work_finshed_ok to be an animation list.
                        mFinshedOkView.setBackgroundResource(R.drawable.work_finshed_ok);
                        AnimationDrawable animationDrawable = (AnimationDrawable) mFinshedOkView.getBackground();
                        animationDrawable.start();
                    }
                }, 100);

                //光晕旋转
                ValueAnimator lightAnim = ObjectAnimator.ofFloat(mLightBgView, "rotation", 0f, 360f);
                lightAnim.setInterpolator(new LinearInterpolator());
                lightAnim.setDuration(2500);
                lightAnim.setRepeatCount(ValueAnimator.INFINITE);
                // Kept so onDestroy can stop this rotation, which turns once every 2500 ms with no
                // end.
                mLightAnim = lightAnim;
                lightAnim.start();

                mStarAnim = playAfterAnim();
                mStarAnim.start();

                // hidden() runs 2930 ms after the glow fade ends, about 3930 ms after the set
                // started. Its 300 ms fade then finishes the activity at roughly 4230 ms.
                mFinshedOkView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        hidden();
                    }
                }, 2930);
            }
        });
        lightAlpha.setInterpolator(new LinearInterpolator());

        ValueAnimator finshedAlpha = ObjectAnimator.ofFloat(mFinshedBgView, "alpha", 0.0f, 1.0f);
        finshedAlpha.setDuration(1000);
        finshedAlpha.setInterpolator(new LinearInterpolator());

        // The glow grows from 0.2 to full size in 800 ms, so it reaches full size before its 1000
        // ms fade-in completes.
        ValueAnimator lightScaleX = ObjectAnimator.ofFloat(mLightBgView, "scaleX", 0.2f, 1.0f);
        lightScaleX.setDuration(800);
        lightScaleX.setInterpolator(new LinearInterpolator());

        ValueAnimator lightScaleY = ObjectAnimator.ofFloat(mLightBgView, "scaleY", 0.2f, 1.0f);
        lightScaleY.setDuration(800);
        lightScaleY.setInterpolator(new LinearInterpolator());

        fullBgAnimatorSet.playTogether(mFinshedBgScaleX, mFinshedBgScaleY, lightAlpha, finshedAlpha, lightScaleX, lightScaleY);

        return fullBgAnimatorSet;
    }



    /**
     * The back key is swallowed, so neither the timed sequence nor the rank panel can be left with
     * it.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    @Override
    protected void onDestroy() {
        // Both stored animators repeat forever, so without these cancels they would keep running
        // after the activity is destroyed.
        if (mLightAnim != null) {
            mLightAnim.cancel();
        }
        if (mStarAnim != null) {
            mStarAnim.cancel();
        }
        super.onDestroy();
    }

    //隐藏
    private void hidden() {

        // Fades the whole root to transparent while shrinking the no-rank panel to half size, all
        // three animations over 300 ms. Only the end callback does any work.
        AnimatorSet mAnimatorSet = new AnimatorSet();
        ValueAnimator rootAlpha = ObjectAnimator.ofFloat(mFlTopRootView, "alpha", 1f, 0f);
        //设置动画时间
        rootAlpha.setDuration(300);
        //设置动画差值器为线性差值器
        rootAlpha.setInterpolator(new LinearInterpolator());

        // Only the no-rank panel shrinks. This matches the callers: hidden() is reached only
        // through showNoRankView's animation path.
        ValueAnimator animatorX = ObjectAnimator.ofFloat(mLayoutNoRank, "scaleX", 1.0f, 0.5f);
        animatorX.setDuration(300);
        animatorX.setInterpolator(new LinearInterpolator());

        ValueAnimator animatorY = ObjectAnimator.ofFloat(mLayoutNoRank, "scaleY", 1.0f, 0.5f);
        animatorY.setDuration(300);
        animatorY.setInterpolator(new LinearInterpolator());

        //设置播放
        mAnimatorSet.playTogether(rootAlpha, animatorX, animatorY);
        //添加动画监听
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Calling overridePendingTransition right after finish() replaces the default exit
                // transition with the platform fade.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //开始动画
        mAnimatorSet.start();
    }
}
