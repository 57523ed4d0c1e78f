/*
 * Holds the views of one clinic search row, found once and kept in the row's tag by
 * MyClinicSearchAdaper.
 */
package com.quaterel.cliniconcloud.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

    TextView nameView;
    TextView rangeView;
    TextView addressView;
    TextView lifeView;
    TextView moneyView;

    ViewGroup startLayout;
    ViewGroup imgLayout;
    ImageView messageView;
}
