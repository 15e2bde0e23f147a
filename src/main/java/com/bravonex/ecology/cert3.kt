/*
 * Shows the third certificate screen by loading its layout into a plain activity.
 */
package com.bravonex.ecology

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class cert3 : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cert3)
    }
}
