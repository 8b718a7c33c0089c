// Stand-in (stubs/) for OptionsPickerBuilder of Android-PickerView, a library that no registry
// serves. Collects the options of a list picker and builds an OptionsPickerView from them.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    private final Context context;
    private final OnOptionsSelectListener listener;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Accepted for the callers; these pickers are given no unit labels, so there is nothing to
     * place.
     */
    public OptionsPickerBuilder isCenterLabel(boolean centerLabel) {
        return this;
    }

    /**
     * Accepted for the callers; the framework pickers used here draw their own dividers.
     */
    public OptionsPickerBuilder setDividerColor(int dividerColor) {
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(context, listener);
    }
}
