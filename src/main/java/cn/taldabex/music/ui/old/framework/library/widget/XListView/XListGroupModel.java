package cn.taldabex.music.ui.old.framework.library.widget.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One group of an XListGroupAdapter: the section header data (null for a group shown without a
 * header) and its rows (null for none).
 */
public class XListGroupModel {

    private final JSONObject section;
    private final JSONArray rows;

    public XListGroupModel(JSONObject section, JSONArray rows) {
        this.section = section;
        this.rows = rows;
    }

    public JSONObject getSection() {
        return section;
    }

    public JSONObject optJSONObject(int row) {
        return rows == null ? null : rows.optJSONObject(row);
    }

    public int getRowCount() {
        return rows == null ? 0 : rows.length();
    }
}
