/*
 * Callback a day cell fires with its date and the page's default date.
 */
package com.quaterel.cliniconcloud.custom;

/**
 * <p>描述: 日期点击用的接口</p>
 *
 */
public interface IClick {

    public void onclick(String date,String defDate);
}
