package cn.taldabex.music.ui.old.model;

/**
 * Reply to an activity sign-up (Transceiver.ReceiveBaoMingInfo): error and msg as the server
 * sends them, successid on success and validate on failure.
 */
public class BaoMingInfo {

    private int error;

    private String msg;

    private int successid;

    private int validate;

    public void setError(int error) {
        this.error = error;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccessid(int successid) {
        this.successid = successid;
    }

    public void setValidate(int validate) {
        this.validate = validate;
    }
}
