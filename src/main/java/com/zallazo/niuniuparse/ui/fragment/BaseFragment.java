/*
 * Base for fragments hosted by MainActivity: onCreateView stores the host activity, then asks the
 * subclass for its content view through initView.
 */
package com.zallazo.niuniuparse.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zallazo.niuniuparse.ui.activity.MainActivity;

public abstract class BaseFragment extends Fragment {


    private static final String TAG = "BaseFragment";
    public MainActivity mainActivity;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This cast must come before initView, which subclasses use with mainActivity already set;
        // it throws ClassCastException if the host is not a MainActivity.
        mainActivity = (MainActivity) getActivity();
        return initView();
    }

    /**
     * 自定义抽象方法，返回不同的添加视图；
     */
    public abstract View initView();
}
