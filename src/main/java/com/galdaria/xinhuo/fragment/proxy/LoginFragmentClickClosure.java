/*
 * Lets AspectJ around-advice on LoginFragment's click proceed, by handing the stored state's three
 * entries to the static handleClick.
 */
package com.galdaria.xinhuo.fragment.proxy;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for LoginFragment.onClick. Its state holds fragment, view, join point.
 */
public class LoginFragmentClickClosure extends AroundClosure {
   public LoginFragmentClickClosure(Object[] args) {
      super(args);
   }

   /**
    * Ignores args, uses the captured state, and always returns null.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      // state[0] must be the LoginFragment, state[1] the clicked View and state[2] the JoinPoint,
      // or the casts throw.
      LoginFragment.handleClick((LoginFragment)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
