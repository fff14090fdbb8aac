package com.xuexiang.xpage.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for XPage's page container: opens the page whose class name is the intent's "page"
 * extra, with the intent's extras as its arguments, and stacks the pages opened from it.
 */
public class XPageActivity extends FragmentActivity {
    public static final String KEY_PAGE = "page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String page = getIntent().getStringExtra(KEY_PAGE);
        if (savedInstanceState == null && page != null) {
            try {
                openPage(Class.forName(page).asSubclass(Fragment.class), getIntent().getExtras());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("no page " + page, e);
            }
        }
    }

    public void openPage(Class<? extends Fragment> page, Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.getFragmentFactory().instantiate(getClassLoader(), page.getName());
        fragment.setArguments(args);
        boolean first = fm.findFragmentById(android.R.id.content) == null;
        var transaction = fm.beginTransaction().replace(android.R.id.content, fragment);
        if (!first) {
            transaction.addToBackStack(page.getName());
        }
        transaction.commit();
    }

    public void popPage() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }
}
