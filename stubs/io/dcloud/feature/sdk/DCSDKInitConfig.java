// Stand-in for the uni mini-program SDK (host program, not served): start-up settings of the host.
package io.dcloud.feature.sdk;

import java.util.ArrayList;
import java.util.List;

public class DCSDKInitConfig {
    final boolean capsule;
    final List<MenuActionSheetItem> menuActionSheetItems;

    private DCSDKInitConfig(Builder builder) {
        capsule = builder.capsule;
        menuActionSheetItems = builder.menuActionSheetItems;
    }

    /**
     * The plain host shows its menu with the platform's own look and runs every mini-program in
     * the foreground, so font, background and recents settings are taken and have no effect.
     */
    public static class Builder {
        private boolean capsule = true;
        private List<MenuActionSheetItem> menuActionSheetItems = new ArrayList<>();

        /** Whether the host offers its menu on the mini-program screen. */
        public Builder setCapsule(boolean capsule) {
            this.capsule = capsule;
            return this;
        }

        public Builder setMenuDefFontSize(String size) {
            return this;
        }

        public Builder setMenuDefFontColor(String color) {
            return this;
        }

        public Builder setMenuDefFontWeight(String weight) {
            return this;
        }

        public Builder setEnableBackground(boolean enable) {
            return this;
        }

        public Builder setUniMPFromRecents(boolean fromRecents) {
            return this;
        }

        public Builder setMenuActionSheetItems(List<MenuActionSheetItem> items) {
            this.menuActionSheetItems = new ArrayList<>(items);
            return this;
        }

        public DCSDKInitConfig build() {
            return new DCSDKInitConfig(this);
        }
    }
}
