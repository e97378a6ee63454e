/*
 * Support Fragment that inflates the layout in layoutID and, once the Activity exists, hands the
 * root to the subclass's inject manager for field binding.
 */
package com.obdera.chinaacc.ebook.exam.model.inject.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinaacc.ebook.exam.model.inject.FragmentInjectManager;

public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected Activity activity;
    private View root;
    protected int layoutID;

    public BaseFragment() {

    }

    /**
     * Only this constructor sets activity; with the no-argument one it stays null and inject
     * receives null as context.
     */
    public BaseFragment(Context context) {
        this.context = context;
        activity = (Activity) context;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentInjectManager injectManager = getFragmentInjectManager();

        if (injectManager != null) {
            // Runs after onCreateView, so root already holds the inflated view; a null manager
            // skips binding.
            injectManager.inject(activity, root);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(layoutID, container, false);
        return root;
    }

    protected abstract FragmentInjectManager getFragmentInjectManager();
}
