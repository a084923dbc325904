/*
 * MainActivity implements this callback with an empty body.
 */
package com.torroren.goldt.mywifi.listener;

import android.net.Uri;

/**
 * 宿主Activity必须实现，供Fragment与其交互
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
