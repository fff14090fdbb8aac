/*
 * Lets AspectJ around-advice on AppListFragment's click continue: the constructor stores the
 * argument array as the closure's state, and run passes its three entries to the static
 * handleClick.
 */
package com.galdaria.xinhuo.fragment.proxy;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure for AppListFragment.onClick. Its state holds fragment, view and join point, in
 * that order.
 */
public class AppListFragmentClickClosure extends AroundClosure {
   public AppListFragmentClickClosure(Object[] args) {
      super(args);
   }

   /**
    * Ignores args, uses the captured state, and always returns null.
    */
   public Object run(Object[] args) {
      Object[] state = this.state;
      // The casts fix the state order; entries of the wrong type here throw a ClassCastException.
      AppListFragment.handleClick((AppListFragment)state[0], (View)state[1], (JoinPoint)state[2]);
      return null;
   }
}
