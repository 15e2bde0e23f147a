package com.bravonex.ecology.ui.products

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bravonex.ecology.R

class airdale : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows the airedale layout; this screen does no other setup.
        setContentView(R.layout.airedale)
    }
}
