/*
 * Shows the welcome layout for about half a second, then opens home and finishes itself, so Back
 * does not return to the welcome screen.
 */
package com.bravonex.ecology

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity

class Welcome : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.welcome)
        val timer = object:CountDownTimer(500,1000){
            override fun onFinish() {
                val intent = Intent(applicationContext,home::class.java)
                startActivity(intent)
                finish()
            }

            // Left empty because only the end of the countdown matters.
            override fun onTick(millisUntilFinished: Long) {

            }

        }
        timer.start()

    }
}
