// Stand-in (stubs/) for OnTimeSelectListener of Android-PickerView, a library that no registry
// serves: hears the date confirmed in a TimePickerView.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    /**
     * @param v the view handed to TimePickerView.show(View), or null
     */
    void onTimeSelect(Date date, View v);
}
