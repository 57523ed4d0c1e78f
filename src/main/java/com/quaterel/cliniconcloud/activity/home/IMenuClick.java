/*
 * Callback for a tap on a menu item, given the tapped view and the item's position.
 */
package com.quaterel.cliniconcloud.activity.home;

import android.view.View;

interface IMenuClick {

    void onClickMenu(View moreView, int position);
}
