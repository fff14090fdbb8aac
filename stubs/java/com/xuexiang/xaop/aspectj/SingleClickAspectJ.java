package com.xuexiang.xaop.aspectj;

import android.os.SystemClock;
import android.view.View;

import com.xuexiang.xaop.annotation.SingleClick;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Stand-in for XAOP's single-click aspect: proceeds with a click unless the same view was
 * clicked within the annotation's interval.
 */
public class SingleClickAspectJ {
    private static final SingleClickAspectJ INSTANCE = new SingleClickAspectJ();
    private long lastClickTime;
    private int lastViewId = View.NO_ID;

    public static SingleClickAspectJ aspectOf() {
        return INSTANCE;
    }

    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint, SingleClick singleClick) throws Throwable {
        View view = null;
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof View) {
                view = (View) arg;
            }
        }
        if (view != null) {
            long now = SystemClock.uptimeMillis();
            if (view.getId() == lastViewId && now - lastClickTime < singleClick.value()) {
                return null;
            }
            lastClickTime = now;
            lastViewId = view.getId();
        }
        return joinPoint.proceed();
    }
}
