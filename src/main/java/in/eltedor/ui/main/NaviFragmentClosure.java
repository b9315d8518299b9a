package in.eltedor.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that runs NaviFragment's onCreateView body with the
 * captured fragment, inflater, container and saved state (the join point is not needed for it).
 */
public class NaviFragmentClosure extends AroundClosure {
	public NaviFragmentClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Index order must match how the state array was built: fragment, inflater, container,
		// saved state, join point.
		return ((NaviFragment) state[0]).onCreateView((LayoutInflater) state[1],
				(ViewGroup) state[2], (Bundle) state[3]);
	}
}
