/*
 * Holds one knowledge category item as four strings (description, content, id and image name).
 * They are filled through the full constructor or the setters and read back through the getters.
 */
package cn.taldabex.music.ui.old.music.Knowledge;

/**
 * 孕知识分类的数据
 *
 */
public class NewKnowledgeFLActivity {
    private String f_description;
    private String f_content;
    private String f_id;
    private String f_imgName;

    public String getF_description() {
        return f_description;
    }

    public String getF_content() {
        return f_content;
    }

    public String getF_id() {
        return f_id;
    }

    public String getF_imgName() {
        return f_imgName;
    }

    public void setF_description(String f_description) {
        this.f_description = f_description;
    }

    public void setF_content(String f_content) {
        this.f_content = f_content;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public void setF_imgName(String f_imgName) {
        this.f_imgName = f_imgName;
    }

    /**
     * Sets all four fields at once; the no-argument constructor leaves them null until the setters
     * are called.
     */
    public NewKnowledgeFLActivity(String f_description, String f_content, String f_id, String f_imgName) {
        super();
        this.f_description = f_description;
        this.f_content = f_content;
        this.f_id = f_id;
        this.f_imgName = f_imgName;
    }

    public NewKnowledgeFLActivity() {
        super();
    }
}
