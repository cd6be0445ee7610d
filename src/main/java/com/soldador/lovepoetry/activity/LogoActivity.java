/*
 * Splash screen that plays a one-shot frame animation and a launch sound, then moves on after a
 * fixed wait. onCreate registers the sound before setting the layout. It then starts a thread that
 * sleeps WAIT_TIME and opens either the guide on first use or the main screen, finishing itself.
 * It also schedules the animation and sound to begin one second later. onDestroy unloads the sound
 * under the same key.
 */
package com.soldador.lovepoetry.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.tool.SharedPrefHelper;
import com.soldador.lovepoetry.tool.UIHelper;
import com.soldador.lovepoetry.video.SoundPlayer;

import java.io.FileNotFoundException;

public class LogoActivity extends BaseActivity {
    private static final String TAG = "LogoActivity";

    /**
     * Milliseconds the startup thread sleeps, counted from onCreate; with the 1000 ms animation
     * delay, about two seconds of animation play before navigation.
     */
    private static final int WAIT_TIME = 3000;

    private Thread mThread;

    // 动画桢
    private AnimationDrawable animationDrawable;

    private ImageView animationIV;

    private SoundPlayer sound;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSoundPlayer();           // load music play
        setContentView(R.layout.activity_logo);
        checkVersionUpdate();

        playAnimation();            // set animation draw
    }

    private void playMp3() {
        try {
            sound.play("launcher_bg");
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    private void playAnimation() {

        animationIV = (ImageView) findViewById(R.id.launcher_pp);
        // Posted through the view with a 1000 ms delay, so the animation and sound start one
        // second after onCreate, on the UI thread.
        animationIV.postDelayed(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                animationIV.setImageResource(R.drawable.launcher_animation);
                animationDrawable = (AnimationDrawable) animationIV
                        .getDrawable();
                // One-shot: the animation stops on its last frame instead of looping.
                animationDrawable.setOneShot(true);
                animationDrawable.start();
                playMp3();
            }
        }, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void checkVersionUpdate() {
        checkAutologin();
    }

    /**
     * 启动登陆判断线程
     */
    private void checkAutologin() {
        mThread = new Thread() {
            public void run() {
                try {
                    // If the thread is interrupted during the sleep, startLogin is never called.
                    sleep(WAIT_TIME);
                    startLogin();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        mThread.start();
    }

    /**
     * 进入登录页面
     */
    private void startLogin() {
        // isFirstUse picks the target, and finish removes the splash so Back does not return to
        // it.
        if (SharedPrefHelper.isFirstUse()) {
            UIHelper.startActivity(this, LogoGuideActivity.class);
        } else {
            UIHelper.startActivity(this, MainActivity.class);
        }
        finish();
    }

    /**
     * 按返回键触发
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setActDestroyed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * update App
     */
    public void loadUpdateApp(final String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivityForResult(i, 1);
    }

    @Override
    protected void onDestroy() {
        animationDrawable = null;
        // Uses the same key under which initSoundPlayer registered the sound.
        sound.unload("launcher_bg");
        super.onDestroy();
    }

    private void initSoundPlayer() {
        sound = SoundPlayer.getInstance(this);
        try {
            // The key "launcher_bg" ties this registration to the later play and unload calls.
            sound.put("launcher_bg", R.raw.launcher_bg);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

}
