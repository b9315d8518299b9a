package in.eltedor.ui.mytickets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Closure that runs TicketsListFragment's wrapped view creation with the captured arguments
public class TicketsListViewAdvice extends AroundClosure {
    public TicketsListViewAdvice(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The captured state is ordered as fragment, inflater, container, saved state and join
        // point (the join point is not needed). The casts fail if that order changes.
        Object[] captured = state;
        return ((TicketsListFragment) captured[0]).onCreateView((LayoutInflater) captured[1], (ViewGroup) captured[2],
                (Bundle) captured[3]);
    }
}
