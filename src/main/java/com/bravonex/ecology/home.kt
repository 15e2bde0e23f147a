/*
 * Hosts the main screen: a toolbar wired to a navigation drawer and a nav host, an image that
 * opens a chat link, and a floating button that places a phone call. The call path first checks
 * the CALL_PHONE permission. If it is missing, the activity asks for it and
 * onRequestPermissionsResult places the call once it is granted; otherwise startcall runs at once.
 * appBarConfiguration is set in onCreate and read again in onSupportNavigateUp, so up navigation
 * depends on onCreate having run. Pressing back asks for confirmation before finishing.
 */
package com.bravonex.ecology

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView

class home : AppCompatActivity() {
    /**
     * Request code that ties the permission request to its result callback, where any other code
     * is ignored.
     */
    val REQUEST_CALL=1
    private lateinit var appBarConfiguration: AppBarConfiguration
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<ImageView>(R.id.whats).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // BROWSABLE limits the target to activities that accept links opened from a browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse("https://api.whatsapp.com/send?phone=+201000000000")
            startActivity(intent)

        }
        findViewById<FloatingActionButton>(R.id.floatingCall).setOnClickListener {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), REQUEST_CALL)
            } else {
               startcall()
                }

        }




       var Drawerlayout:DrawerLayout = findViewById(R.id.drawer_layout)
       var nav_view:NavigationView= findViewById(R.id.nav_view)
       var navController= findNavController(R.id.nav_host_fragment)


        // The five listed destinations count as top level, so on them the toolbar shows the drawer
        // icon instead of an up arrow.
        appBarConfiguration = AppBarConfiguration(
            setOf(R.id.nav_about,R.id.nav_home,R.id.nav_customer,R.id.nav_contactus,R.id.nav_carr), drawerLayout = Drawerlayout)

        setupActionBarWithNavController(navController, appBarConfiguration)
        nav_view.setupWithNavController(navController)

    }




    private fun startcall() {
        val callin=Intent(Intent.ACTION_CALL)
        callin.data= Uri.parse("tel:01000000000")
        startActivity(callin)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first result is checked because only CALL_PHONE was requested, and an empty
        // array from a cancelled request places no call.
        if(requestCode==REQUEST_CALL && grantResults.isNotEmpty() && grantResults[0]==PackageManager.PERMISSION_GRANTED)
        {
            startcall()
        }

    }


    /**
     * The dialog can't be dismissed by touching outside it; Yes finishes the activity and No only
     * closes the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this).setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes") { _, _ -> finish() }
                .setNegativeButton("No", null)
                .show()
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // Falls back to the default handling when the nav controller has nothing to navigate up
        // to.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }



}
