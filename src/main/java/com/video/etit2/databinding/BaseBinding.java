/*
 * Gives the hand-written bindings the ViewDataBinding plumbing with nothing to observe. The
 * constructor tags the root with the binding, f looks views up under that root, and the two clicks
 * overloads set one listener on views given by reference or by id. Every binding hook either does
 * nothing or returns false.
 */
package com.video.etit2.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

// Shared base of the hand-written bindings (no data-binding compiler in this build): no variables, no expressions.
public abstract class BaseBinding extends ViewDataBinding {
    protected View.OnClickListener onClickListener;

    protected BaseBinding(View root) {
        // The 0 is the count of observed local fields, which is why onFieldChange can always
        // return false.
        super((DataBindingComponent) null, root, 0);
        setRootTag(root);
    }

    protected <T extends View> T f(int id) {
        return getRoot().findViewById(id);
    }

    protected void clicks(View.OnClickListener l, View... views) {
        onClickListener = l;
        for (View v : views) v.setOnClickListener(l);
    }

    protected void clicks(View.OnClickListener l, int... ids) {
        onClickListener = l;
        for (int id : ids) f(id).setOnClickListener(l);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }
}
