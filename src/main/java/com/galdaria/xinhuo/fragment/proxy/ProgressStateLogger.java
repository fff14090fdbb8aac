/*
 * Prints each state change of a DownloadButtonProgress to standard output as its raw integer
 * value.
 */
package com.galdaria.xinhuo.fragment.proxy;

import com.github.abdularis.buttonprogress.DownloadButtonProgress;

final class ProgressStateLogger implements DownloadButtonProgress.OnStateChangedListener {

    @Override
    public void onStateChanged(int state) {
        System.out.println(state);
    }

}
