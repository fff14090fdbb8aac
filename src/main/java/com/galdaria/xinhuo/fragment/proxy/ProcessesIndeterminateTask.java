/*
 * Switches the assigned task's progress button to indeterminate; task must be set before run.
 */
package com.galdaria.xinhuo.fragment.proxy;

class ProcessesIndeterminateTask implements Runnable {

    ProxyFragment.ProcessesTask task;

    @Override
    public void run() {
        task.progressButton.setIndeterminate();
    }

}
