// Stand-in (stubs/) for JPushCollectControl of the JPush SDK, a push service that no registry
// serves. It holds which device data the service may collect; the stand-in collects none.
package cn.jpush.android.data;

public class JPushCollectControl {

    private final boolean imei, mac, imsi, ssid, bssid, wifi, cell;

    private JPushCollectControl(Builder b) {
        imei = b.imei;
        mac = b.mac;
        imsi = b.imsi;
        ssid = b.ssid;
        bssid = b.bssid;
        wifi = b.wifi;
        cell = b.cell;
    }

    public static class Builder {
        private boolean imei = true, mac = true, imsi = true, ssid = true, bssid = true, wifi = true, cell = true;

        public Builder imei(boolean enable) {
            imei = enable;
            return this;
        }

        public Builder mac(boolean enable) {
            mac = enable;
            return this;
        }

        public Builder imsi(boolean enable) {
            imsi = enable;
            return this;
        }

        public Builder ssid(boolean enable) {
            ssid = enable;
            return this;
        }

        public Builder bssid(boolean enable) {
            bssid = enable;
            return this;
        }

        public Builder wifi(boolean enable) {
            wifi = enable;
            return this;
        }

        public Builder cell(boolean enable) {
            cell = enable;
            return this;
        }

        public JPushCollectControl build() {
            return new JPushCollectControl(this);
        }
    }
}
