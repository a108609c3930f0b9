/*
 * Declares an activity whose onCreate only calls the superclass, with no layout or database work.
 */
package com.zalderel.android.sqlite

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SQLiteTestActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
