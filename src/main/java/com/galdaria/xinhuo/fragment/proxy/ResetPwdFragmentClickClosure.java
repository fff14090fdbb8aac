/*
 * Around closure holding the ResetPwdFragment, the clicked View and the join point that onClick
 * packs; when the SingleClick advice proceeds, it runs ResetPwdFragment.handleClick with them and
 * ignores its own args.
 */
package com.galdaria.xinhuo.fragment.proxy;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResetPwdFragmentClickClosure extends AroundClosure {

    public ResetPwdFragmentClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ResetPwdFragment.handleClick((ResetPwdFragment) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
