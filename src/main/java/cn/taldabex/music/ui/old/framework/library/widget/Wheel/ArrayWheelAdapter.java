package cn.taldabex.music.ui.old.framework.library.widget.Wheel;

/**
 * The items of a WheelView, shown as their toString (null as empty text).
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItem(int index) {
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
