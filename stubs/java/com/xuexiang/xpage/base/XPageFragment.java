package com.xuexiang.xpage.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for XPage's page base class: a page opens other pages in its container activity
 * ({@link XPageActivity}) or in a new one, and pops itself.
 */
public class XPageFragment extends Fragment {
    private XPageActivity host;
    private String pageName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (XPageActivity) context;
    }

    public void setPageName(String name) {
        pageName = name;
    }

    public void openPage(Class<? extends Fragment> page) {
        openPage(page, null);
    }

    public void openPage(Class<? extends Fragment> page, Bundle args) {
        host.openPage(page, args);
    }

    /** Opens the page in a new container activity. */
    public void openNewPage(Class<? extends Fragment> page) {
        startActivity(new Intent(host, XPageActivity.class).putExtra(XPageActivity.KEY_PAGE, page.getName()));
    }

    /** Pops this page, or finishes the container when it is the last page. */
    public void popToBack() {
        host.popPage();
    }

    /**
     * Empty and never called here; XPage calls it when a page opened for a result returns.
     */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }
}
