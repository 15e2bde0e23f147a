// Stands in for the phone's launcher: `mvn -q test -Dtest=Launch` starts, under Robolectric, the
// activity that the manifest names as MAIN/LAUNCHER, lets the splash hand on, and prints what is on
// screen. Plain `mvn test` does not run it.
package com.bravonex.ecology

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class Launch {
    private fun start(intent: Intent): Activity {
        val name = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
        println("On screen: ${activity.javaClass.name}")
        return activity
    }

    @Test
    fun start() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().packageName)
        val splash = start(launcher)
        println("  shows: ${shownText(splash)}")
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        val next = start(shadowOf(splash).nextStartedActivity)
        println("  toolbar: ${(next as AppCompatActivity).supportActionBar?.title}")
        val menu = next.findViewById<NavigationView>(R.id.nav_view).menu
        println("  drawer: " + (0 until menu.size()).joinToString(", ") { menu.getItem(it).title.toString() })
    }
}
