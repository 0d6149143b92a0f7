/*
 * Stand-in written for this project: the ShowcaseView library (com.espian.showcaseview) is not
 * served by any package registry. Only what HomeScreenActivity calls is here.
 */
package com.espian.showcaseview;

public interface OnShowcaseEventListener {
    void onShowcaseViewHide(ShowcaseView showcaseView);

    void onShowcaseViewDidHide(ShowcaseView showcaseView);

    void onShowcaseViewShow(ShowcaseView showcaseView);
}
