/*
 * Flattens a list of groups into list positions: each group takes one position for its header when
 * its section is non-null, then one per row. getCount and getIndexPath walk the groups the same
 * way, and getView hands each position to the subclass's section or row factory.
 */
package cn.taldabex.music.ui.old.framework.library.widget.XListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A sectioned adapter: each group shows its header (when it has one) followed by its rows.
 * Item ids are the flat positions, so getIndexPath also takes the id of a clicked item.
 */
public abstract class XListGroupAdapter extends BaseAdapter {

    private List<XListGroupModel> groupArr;

    public XListGroupAdapter(List<XListGroupModel> groupArr) {
        this.groupArr = groupArr;
    }

    public void setGroupArr(List<XListGroupModel> groupArr) {
        this.groupArr = groupArr;
    }

    public abstract View getSectionView(XListIndexPath indexPath);

    public abstract View getRowView(XListIndexPath indexPath);

    /**
     * Example: a group with a header and 2 rows, then a group without a header and 3 rows.
     * Position 4 skips the header and 2 rows, leaving 1, which is row 1 of group 1. Headers get
     * row -1.
     */
    public XListIndexPath getIndexPath(int position) {
        int rest = position;
        for (int section = 0; section < groupArr.size(); section++) {
            XListGroupModel group = groupArr.get(section);
            if (group.getSection() != null) {
                if (rest == 0) {
                    return new XListIndexPath(section, -1, true);
                }
                rest--;
            }
            if (rest < group.getRowCount()) {
                return new XListIndexPath(section, rest, false);
            }
            rest -= group.getRowCount();
        }
        // Positions at or past getCount run through every group and end here.
        throw new IndexOutOfBoundsException("position " + position + " of " + getCount());
    }

    @Override
    public int getCount() {
        int count = 0;
        for (XListGroupModel group : groupArr) {
            count += (group.getSection() != null ? 1 : 0) + group.getRowCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getIndexPath(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XListIndexPath indexPath = getIndexPath(position);
        return indexPath.getIsSection() ? getSectionView(indexPath) : getRowView(indexPath);
    }
}
