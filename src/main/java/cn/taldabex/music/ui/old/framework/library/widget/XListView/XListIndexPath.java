package cn.taldabex.music.ui.old.framework.library.widget.XListView;

/**
 * Where a flat list position falls in an XListGroupAdapter: a section header (row -1) or a row
 * of a section.
 */
public class XListIndexPath {

    private final int section;
    private final int row;
    private final boolean isSection;

    public XListIndexPath(int section, int row, boolean isSection) {
        this.section = section;
        this.row = row;
        this.isSection = isSection;
    }

    public int getSection() {
        return section;
    }

    public int getRow() {
        return row;
    }

    public boolean getIsSection() {
        return isSection;
    }
}
