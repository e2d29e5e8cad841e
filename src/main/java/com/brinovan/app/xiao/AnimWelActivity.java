/*
 * Shows a welcome image that fades in, then opens one of three screens and closes itself. onCreate
 * picks the target screen from stored app data before the fade starts, so nextAct is already set
 * when the animation's end callback builds the Intent. The end of the animation is the only
 * trigger for leaving this screen.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;

/**
 * 动画欢迎页
 *
 */
public class AnimWelActivity extends BaseActivity {
    private static final int MIN_ANIM_DURATION = 2000;//最短动画时间
    private static final int MAX_ANIM_DURATION = 8000;//最大动画时间
    private long mMaxAnimEndTime;//动画结束时间
    private Class<?> nextAct;//下一步跳转的界面
    private ImageView animImg;//动画界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animwel);
        animImg = (ImageView) findViewById(R.id.bg);
//查看下一步去向
        getNextAct();
        startAnimAndPreLoadData();
    }

    /**
     * 策划:
     * 如果当前没有保存用户名,进入引导界面GuidingActivity
     * 如果保存了用户名，
     * 且保存登陆状态为true，进主界面,
		    * 登陆状态为false,进登录界面
     */
    private void getNextAct() {
        //APP最初及退出登录的时候，后台没有保存用户名，用户又无法获得用户名，所以此条件可以判别是否登录过
        if (TextUtils.isEmpty(AppData.getUSR(this))) {
            // An empty stored user name sends the user to the guide screen whatever the stored
            // login flag says; only a non-empty name lets that flag choose between the main screen
            // and the login screen.
            nextAct = GuidingActivity.class;
        } else {//登录过
            if (AppData.getIS_LOGIN(this)) {//为已经登录，进主界面
                nextAct = BrinovanActivity.class;
            } else {//未登录状态，进登录界面
                nextAct = LoginActivity.class;
            }
        }
        Log.d("qx", "getNextAct nextAct= " + nextAct);

    }


    /**
     * 动画和数据加载
     */
    private void startAnimAndPreLoadData() {
        // Opacity rises from 0.4 to 1.0 over MIN_ANIM_DURATION, so 1000 ms in, the image is at 0.7
        // opacity.
        AlphaAnimation alphaAnim = new AlphaAnimation(0.4f, 1.0f);//透明度动画
        alphaAnim.setDuration(MIN_ANIM_DURATION);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                //当动画开始的时候,记录动画结束点,最大动画时间
                Log.d("qx", "onAnimationStart");
                // Uses time since boot rather than wall-clock time, so clock changes do not shift
                // the stored deadline; a start at 5000 ms gives 13000.
                mMaxAnimEndTime = SystemClock.elapsedRealtime() + MAX_ANIM_DURATION;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //动画结束的时候,尝试进入下一个页面
                Log.d("qx", "onAnimationEnd");
                tryToNextAct();
            }
        });
        animImg.startAnimation(alphaAnim);
    }

    /**
     * 进入下一个页面并关闭欢迎页
     */
    private void tryToNextAct() {
        Intent intent = new Intent(this, nextAct);
        startActivity(intent);
        // Finishing removes the welcome screen from the back stack, so Back from the next screen
        // does not return here.
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
