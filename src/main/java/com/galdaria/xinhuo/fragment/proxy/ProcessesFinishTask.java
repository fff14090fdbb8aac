/*
 * Switches the assigned task's progress button to its finished state; task must be set before run.
 */
package com.galdaria.xinhuo.fragment.proxy;

class ProcessesFinishTask implements Runnable {

    ProxyFragment.ProcessesTask task;

    @Override
    public void run() {
        task.progressButton.setFinish();
    }

}
