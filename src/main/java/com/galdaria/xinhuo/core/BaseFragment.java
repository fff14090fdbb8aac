package com.galdaria.xinhuo.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.xuexiang.xpage.base.XPageFragment;
import com.xuexiang.xui.widget.actionbar.TitleBar;

/**
 * A page with its view binding: once the view exists, initTitle, initViews and initListeners run
 * in that order.
 */
public abstract class BaseFragment<Binding extends ViewBinding> extends XPageFragment {
    protected Binding binding;

    @NonNull
    protected abstract Binding viewBindingInflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToRoot);

    protected abstract void initViews();

    protected abstract void initListeners();

    /** Adds a title bar at the top of the page whose back pops the page. */
    protected TitleBar initTitle() {
        TitleBar titleBar = new TitleBar(requireContext());
        titleBar.setLeftClickListener(v -> popToBack());
        ((ViewGroup) binding.getRoot()).addView(titleBar, 0);
        return titleBar;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = viewBindingInflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle();
        initViews();
        initListeners();
    }
}
