// Stand-in (stubs/) for OnOptionsSelectListener of Android-PickerView, a library that no registry
// serves: hears the indexes confirmed in an OptionsPickerView.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    /**
     * Indexes into the first, second and third list (0 for a list that is not shown).
     */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
