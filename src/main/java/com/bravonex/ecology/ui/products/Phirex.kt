package com.bravonex.ecology.ui.products

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bravonex.ecology.R

class Phirex : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows the Phirex layout; this screen does no other setup.
        setContentView(R.layout.phirex)
    }
}
