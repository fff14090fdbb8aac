/*
 * Unlike XAOP's aspect, this class has no AspectJ annotations or pointcut, so it is not woven
 * around methods marked with SingleClick.
 */
package com.xuexiang.xaop.aspectj;

import android.os.SystemClock;
import android.view.View;

import com.xuexiang.xaop.annotation.SingleClick;

import org.aspectj.lang.ProceedingJoinPoint;

import java.lang.ref.WeakReference;

/**
 * Stand-in for XAOP's single-click aspect: proceeds with a click unless the same view was
 * clicked within the annotation's interval.
 */
public class SingleClickAspectJ {
    private static final SingleClickAspectJ INSTANCE = new SingleClickAspectJ();
    private long lastClickTime;
    private WeakReference<View> lastView = new WeakReference<>(null);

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
            if (view == lastView.get() && now - lastClickTime < singleClick.value()) {
                return null;
            }
            lastClickTime = now;
            lastView = new WeakReference<>(view);
        }
        return joinPoint.proceed();
    }
}
