/*
 * Displays the cert1 layout as a screen with no further behavior.
 */
package com.bravonex.ecology

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class cert1 : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cert1)
    }
}
