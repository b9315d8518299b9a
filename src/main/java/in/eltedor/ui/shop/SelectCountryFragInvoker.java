package in.eltedor.ui.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// closure that runs the original SelectCountryFrag view creation for the woven advice
public class SelectCountryFragInvoker extends AroundClosure {

    public SelectCountryFragInvoker(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        // The stored array must hold, in order: the fragment, inflater, container, bundle and join
        // point. The objArr argument is not read.
        return ((SelectCountryFrag) this.state[0]).onCreateView((LayoutInflater) this.state[1], (ViewGroup) this.state[2], (Bundle) this.state[3]);
    }
}
