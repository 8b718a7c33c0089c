// Stand-in (stubs/) for IPickerViewData of Android-PickerView, a library that no registry serves:
// an item that gives the options picker its own label.
package com.contrarywind.interfaces;

public interface IPickerViewData {

    String getPickerViewText();
}
