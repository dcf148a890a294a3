package com.solrelin.jl.wydoctor.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Subclasses build their own views; clicks do nothing unless a subclass overrides onClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
