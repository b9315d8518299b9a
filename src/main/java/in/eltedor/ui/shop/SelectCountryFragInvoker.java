package in.eltedor.ui.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.b.a.a_2;

// closure that runs the original SelectCountryFrag view creation for the woven advice
public class SelectCountryFragInvoker extends a_2 {

    public SelectCountryFragInvoker(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object a(Object[] objArr) {
        // The stored array must hold, in order: the fragment, inflater, container, bundle and join
        // point. The objArr argument is not read.
        return SelectCountryFrag.inflateCountryView((SelectCountryFrag) this.a[0], (LayoutInflater) this.a[1], (ViewGroup) this.a[2], (Bundle) this.a[3], (org.aspectj.lang.c) this.a[4]);
    }
}
