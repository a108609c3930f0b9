/*
 * A vertical LinearLayoutManager that refuses vertical scrolling, so its list never scrolls by
 * itself.
 */
package com.zalderel.android.view.fragment

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class PowerFragmentLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
