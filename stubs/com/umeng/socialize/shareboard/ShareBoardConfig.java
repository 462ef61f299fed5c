// Stand-in for the Umeng share and login service (a sign-in service, not rebuilt): only what this
// project calls.
package com.umeng.socialize.shareboard;

/** Only the title shows on the stand-in's board; the look settings have no effect. */
public class ShareBoardConfig {
    public static final int BG_SHAPE_NONE = 0;
    private String titleText;

    public ShareBoardConfig setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public String getTitleText() {
        return titleText;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        return this;
    }
}
