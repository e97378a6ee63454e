/*
 * Base fragment for the exam screens. It keeps the attaching Activity for subclasses and manages
 * one loading fragment inside a container the caller picks. It also falls back to loading the raw
 * nextAnim resource when no transition animation is produced. hideLoading works on the loadingFrag
 * field, which stays null until showLoading has run once, so showLoading comes first.
 */
package com.obdera.chinaacc.ebook.exam.ui.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obdera.chinaacc.ebook.exam.ui.dialog.ExamLoadingFrag;

public class ExamBaseFrag extends Fragment {
    /** 记录Activity */
    protected Activity activity;
    /**
     * Created by the first showLoading call and reused after that, so repeated calls never make a
     * second instance.
     */
    private ExamLoadingFrag loadingFrag;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * 显示加载中
     */
    protected void showLoading(int containerId) {
        FragmentTransaction transaction = s().a();
        // On the first call the instance is created and placed in containerId. Later calls pass
        // the existing instance instead, and their containerId is not used.
        if (loadingFrag == null) {
            loadingFrag = new ExamLoadingFrag();
            transaction.a(containerId, loadingFrag);
        } else {
            transaction.c(loadingFrag);
        }
        transaction.d();
    }

    /**
     * 隐藏加载中
     */
    protected void hideLoading() {
        FragmentTransaction transaction = s().a();
        transaction.b(loadingFrag);
        transaction.d();
    }


    /**
     * 没有转场动画时加载nextAnim
     */
    @TargetApi(11)
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        try {
            // Applies only on API 11 or later, only when super produced no animation, and only
            // when a resource id was given (0 means none).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && anim == null && nextAnim != 0) {
                anim = AnimationUtils.loadAnimation(p(), nextAnim);
            }
        } catch (Exception e) {
            // A load failure is printed and the null anim is returned, so a bad resource gives no
            // animation rather than a crash.
            e.printStackTrace();
        }
        return anim;
    }
}
