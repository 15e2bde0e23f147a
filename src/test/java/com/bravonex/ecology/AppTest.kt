/*
 * Robolectric tests that drive the app's activities and check what they show or start, without a
 * device. Top-level helpers build `home`, pick drawer entries through the NavigationView menu,
 * read the fragment the nav host currently shows, and read the TextView some screens use as their
 * whole layout; MailTest reuses several of them. Nothing is really launched. Each test reads the
 * intents Robolectric recorded through shadowOf(...).nextStartedActivity, which returns one
 * recorded intent and removes it, so a loop sees the intent from its own click. Work queued on the
 * main looper runs only when idle() is called or the looper's clock is advanced.
 */
package com.bravonex.ecology

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.bravonex.ecology.ui.products.Phirex
import com.bravonex.ecology.ui.products.airdale
import com.bravonex.ecology.ui.services.Hvac_Solutions
import com.bravonex.ecology.ui.services.IOT
import com.bravonex.ecology.ui.services.ecoifm
import com.bravonex.ecology.ui.services.mep
import com.bravonex.ecology.ui.services.order_product
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Runs every task already due on the main looper, so that work posted by a click or menu action
 * has finished before the caller asserts. It does not move the clock forward.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * setup() takes the activity through create, start, resume and visible, so its views, toolbar and
 * nav host exist when the helpers below look them up.
 */
fun openHome(): home = Robolectric.buildActivity(home::class.java).setup().get()

/** Picks a drawer entry the way a tap on it does. */
fun home.pickDrawer(id: Int) {
    // performIdentifierAction runs the item's selection handling, reaching whatever listener is
    // set on the NavigationView, as a tap would. Flag 0 asks for nothing extra. The idle() that
    // follows lets any work that listener posted run.
    findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
    idle()
}

/**
 * The nav host's child fragment manager marks the destination on screen as its primary navigation
 * fragment. Either !! throws when there is no host or nothing is shown yet.
 */
fun home.page(): Fragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

/** home reached Contact through its drawer, and Contact's view. */
fun openContact(): View {
    val home = openHome()
    home.pickDrawer(R.id.nav_contactus)
    // The cast throws ClassCastException if the drawer led anywhere but Contact, and requireView
    // throws if Contact has no view.
    return (home.page() as Contact).requireView()
}

/**
 * Only for screens whose layout root is a TextView: the first child of android.R.id.content is the
 * inflated layout, and any other root type fails the cast.
 */
fun shownText(activity: Activity) = (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.toString()

@RunWith(RobolectricTestRunner::class)
class AppTest {
    // Uri equality compares the string forms, so the URL must match character for character, query
    // included.
    private fun assertView(started: Intent, url: String) {
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse(url), started.data)
    }

    @Test
    fun splashShowsWelcomeThenHandsOnToHome() {
        val controller = Robolectric.buildActivity(Welcome::class.java).setup()
        assertEquals("Ecology", shownText(controller.get()))
        // Right after setup nothing has been started, so the hand-on to home waits on a delayed
        // task.
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        // Moving the main looper's clock by 500 ms runs everything due by then, so this passes
        // only while the splash delay is 500 ms or less.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(home::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        // isFinishing shows the splash closed itself after starting home.
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun drawerReachesEachTopLevelPageAndUpOpensTheDrawer() {
        val home = openHome()
        val navController = home.findNavController(R.id.nav_host_fragment)
        // The start destination is nav_home, whose fragment is HomePage.
        assertEquals(R.id.nav_home, navController.currentDestination!!.id)
        assertTrue(home.page() is HomePage)
        // Each of these drawer item ids must also be the id of the destination it leads to. The
        // loop ends on Contact.
        for (id in listOf(R.id.nav_about, R.id.nav_customer, R.id.nav_carr, R.id.nav_contactus)) {
            home.pickDrawer(id)
            assertEquals(id, navController.currentDestination!!.id)
        }
        assertTrue(home.page() is Contact)
        // The action bar title changes with the destination; for Contact it reads Contact Us.
        assertEquals("Contact Us", home.supportActionBar!!.title.toString())
        // Contact counts as top level: navigating up returns true but keeps the destination, and
        // opens the drawer instead, as checked below.
        assertTrue(home.onSupportNavigateUp())
        assertEquals(R.id.nav_contactus, navController.currentDestination!!.id)
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Advancing one second lets the drawer's scroller reach its end, so the single
        // computeScroll call below lands the drawer fully open.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        drawer.computeScroll() // a frame of the drawer's slide, which nothing draws here
        idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun drawerOpensEveryOtherScreen() {
        val home = openHome()
        // These drawer entries start activities instead of changing the destination. Each id maps
        // to the activity class it must start.
        val screens = mapOf(
            R.id.nav_cert1 to cert1::class.java, R.id.nav_cert2 to cert2::class.java, R.id.nav_cert3 to cert3::class.java,
            R.id.nav_phirex to Phirex::class.java, R.id.nav_airedale to airdale::class.java,
            R.id.nav_hvac to Hvac_Solutions::class.java, R.id.nav_iot to IOT::class.java, R.id.nav_mep to mep::class.java,
            R.id.nav_order to order_product::class.java, R.id.nav_ecoifm to ecoifm::class.java)
        for ((id, screen) in screens) {
            home.pickDrawer(id)
            val started = shadowOf(home).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            // A non-null resolveActivity shows the started activity is declared in the manifest,
            // so it would open on a device.
            assertNotNull(home.packageManager.resolveActivity(started, 0))
        }
    }

    @Test
    fun certificatesAndProductsShowTheirLayouts() {
        // Each screen's layout root is a TextView holding this title.
        val screens = mapOf(cert1::class.java to "Certificate 1", cert2::class.java to "Certificate 2",
            cert3::class.java to "Certificate 3", Phirex::class.java to "Phirex", airdale::class.java to "Airedale")
        for ((screen, title) in screens) {
            assertEquals(title, shownText(Robolectric.buildActivity(screen).setup().get()))
        }
    }

    @Test
    fun whatsAppOpensTheChatLink() {
        val home = openHome()
        home.findViewById<View>(R.id.whats).performClick()
        val started = shadowOf(home).nextStartedActivity
        assertView(started, "https://api.whatsapp.com/send?phone=+201000000000")
        // An intent's categories must all be matched, so only activities that accept BROWSABLE
        // links can handle it.
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
    }

    @Test
    fun callAsksForThePermissionAndCallsOnlyOnceGranted() {
        val home = openHome()
        home.findViewById<View>(R.id.floatingCall).performClick()
        // Without the permission, the click requests only CALL_PHONE instead of calling.
        assertEquals(listOf(Manifest.permission.CALL_PHONE), shadowOf(home).lastRequestedPermission.requestedPermissions.toList())
        // Clearing the recorded intents makes the null check below see only what the denial
        // started.
        shadowOf(home).clearNextStartedActivities()

        home.onRequestPermissionsResult(home.REQUEST_CALL, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(shadowOf(home).nextStartedActivity)
        // An empty result array, as when a request is interrupted, must not throw. Anything it
        // starts is dropped by the next clear.
        home.onRequestPermissionsResult(home.REQUEST_CALL, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf())
        shadowOf(home).clearNextStartedActivities()

        // Only a grant under REQUEST_CALL places the call, to the number in the tel: URI.
        home.onRequestPermissionsResult(home.REQUEST_CALL, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val call = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals(Uri.parse("tel:01000000000"), call.data)

        // Once the permission is held, the click calls at once without asking.
        shadowOf(home.application).grantPermissions(Manifest.permission.CALL_PHONE)
        home.findViewById<View>(R.id.floatingCall).performClick()
        assertEquals(Intent.ACTION_CALL, shadowOf(home).nextStartedActivity.action)
    }

    @Test
    fun backAsksBeforeExiting() {
        val home = openHome()
        // Back does not finish home directly; it shows a confirmation dialog first.
        @Suppress("DEPRECATION") home.onBackPressed()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).message)
        // The negative button only closes the dialog, leaving home running.
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(home.isFinishing)
        @Suppress("DEPRECATION") home.onBackPressed()
        // The positive button of a fresh dialog finishes home.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(home.isFinishing)
    }

    @Test
    fun mapOpensTheLocation() {
        val contact = openContact()
        contact.findViewById<View>(R.id.map).performClick()
        // The cast relies on Contact's view having the hosting activity as its context, which is
        // where Robolectric records the started intent.
        assertView(shadowOf(contact.context as Activity).nextStartedActivity, "http://maps.google.com/maps?q=loc:30.032054,31.006057")
    }

    @Test
    fun socialButtonsOpenTheirOwnLinks() {
        val contact = openContact()
        // Each social view must open its own URL, so two ids with swapped links fail here.
        val links = mapOf(R.id.`in` to "https://www.linkedin.com/company/example-company",
            R.id.face to "https://www.facebook.com/examplecompany/",
            R.id.you to "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID",
            R.id.web to "https://www.company.example/",
            R.id.insta to "https://www.instagram.com/examplecompany/")
        for ((id, url) in links) {
            contact.findViewById<View>(id).performClick()
            // Taking the intent removes it, so the next round reads only the intent from its own
            // click.
            val started = shadowOf(contact.context as Activity).nextStartedActivity
            assertView(started, url)
            assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
        }
    }
}
