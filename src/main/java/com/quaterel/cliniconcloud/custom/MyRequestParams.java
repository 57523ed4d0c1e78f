/*
 * Subclass of the HTTP client's RequestParams that adds no members of its own.
 */
package com.quaterel.cliniconcloud.custom;

import com.loopj.android.http.RequestParams;

public class MyRequestParams extends RequestParams {

}
