/*
 * Collects a phone number, a name and an email address from three text fields, plus one file
 * chosen through the kotlinfilepicker library, and emails them with the file attached on a
 * background AsyncTask. The attach button opens the picker with REQUEST_FILE. onActivityResult
 * passes the first result to createDetailsFromResult, which shows the file name in the path label
 * and stores its location in Filename. The send button starts SendMail only when all four texts
 * are non-blank, so the label doubles as the sign that a file was picked. SendMail shows a
 * blocking progress dialog, builds and sends the Mail off the main thread, and reports the outcome
 * in a toast.
 */
package com.bravonex.ecology.ui.services

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.androidbuffer.kotlinfilepicker.KotConstants
import com.androidbuffer.kotlinfilepicker.KotRequest
import com.androidbuffer.kotlinfilepicker.KotResult
import com.bravonex.ecology.Mail
import com.bravonex.ecology.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Request form screen: three contact fields plus one picked file, emailed in the background by
 * SendMail.
 */
class mep:AppCompatActivity() {
    /**
     * The picker call and onActivityResult both use this request code, and a result is handled
     * only when the two match.
     */
    private val REQUEST_FILE = 103
    /**
     * Location of the picked file, stored by createDetailsFromResult and attached by SendMail; it
     * stays null until a pick succeeds.
     */
    private var Filename: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mep)
        val attach = findViewById<FloatingActionButton>(R.id.attach4)
        attach.setOnClickListener {
            KotRequest.File(this@mep, REQUEST_FILE)
                .setMimeType(KotConstants.FILE_TYPE_FILE_ALL)
                .pick()
        }
        val send = findViewById<FloatingActionButton>(R.id.send3)
        send.setOnClickListener {
            val phone = findViewById<EditText>(R.id.texphone6)
            val sphone = phone.text.toString()
            val name = findViewById<EditText>(R.id.texname6)
            val sname = name.text.toString()
            val email = findViewById<EditText>(R.id.texemail6)
            val semail = email.text.toString()
            val text = findViewById<TextView>(R.id.txpath4)
            val txpath = text.text.toString()
            // The lengths are measured after trimming, so a field holding only "  " counts as
            // empty. txpath is the label that createDetailsFromResult fills, so this test also
            // requires a picked file.
            if (sphone.trim().length > 0 && sname.trim().length > 0 && semail.trim().length > 0 && txpath.trim().length > 0) {
                // doInBackground never reads the string argument.
                SendMail().execute("")
            } else {
                Toast.makeText(this@mep, "Please check your input & add file attach", Toast.LENGTH_SHORT).show()
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a different request code is ignored, and the earlier label and
        // Filename stay as they were.
        if (REQUEST_FILE == requestCode && resultCode == Activity.RESULT_OK) {
            val results = data?.getParcelableArrayListExtra<KotResult>("extraFileResults")
            // Only the first picked file is used.
            createDetailsFromResult(results!![0])
        }
    }
    /**
     * The label and Filename are set in one place, so the file name the send check relies on
     * belongs to the location that gets attached.
     */
    fun createDetailsFromResult(kotResult: KotResult) {
        val details = findViewById<TextView>(R.id.txpath4)
        details.text = kotResult.name
        Filename=kotResult.location
    }
    private inner class SendMail : AsyncTask<String, Int, Void?>() {

        private var progressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            // The final false makes the dialog non-cancelable, so it stays up until onPostExecute
            // or ON_DESTROY closes it.
            progressDialog = ProgressDialog.show(this@mep, "Sending E-mail", "Please Wait...", false, false)
            // Closed with the screen too, so a send that outlives it leaks no window.
            lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) progressDialog!!.dismiss() })
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // Runs on the main thread once doInBackground returns, on both the normal path and the
            // catch path.
            progressDialog!!.dismiss()
        }
        override fun doInBackground(vararg p0: String): Void? {
            return try {
                // The fields are read again at send time and trimmed here, while the listener only
                // trimmed them for its check.
                val phone = findViewById<EditText>(R.id.texphone6)
                val sphone = phone.text.toString().trim()
                val name = findViewById<EditText>(R.id.texname6)
                val sname = name.text.toString().trim()
                val email = findViewById<EditText>(R.id.texemail6)
                val semail = email.text.toString().trim()
                val mail = Mail("app.sender@mailer.example", "YOUR_MAIL_PASSWORD")
                val toArr = arrayOf("sales@company.example")
                mail.setTo(toArr)
                val cc = arrayOf("info@company.example")
                mail.setCc(cc)
                mail.setFrom("app.sender@mailer.example")
                mail.setSubject("Request For MEP & Energy Solutions")
                mail.addAttachment(Filename)
                // The three lines are joined with the platform line separator, so a name of Ann
                // and a phone of 555 give "Client Name: Ann", then "Phone Number: 555", then the
                // email line.
                mail.setBody(
                    "Client Name: $sname" + System.getProperty("line.separator") +
                            "Phone Number: $sphone" + System.getProperty("line.separator") +
                            "E-Mail: $semail"
                )

                // Toasts are posted with runOnUiThread because this method runs on a worker
                // thread. A false return from send() gets the same failure toast as an exception.
                if (mail.send()) {
                    runOnUiThread {
                        Toast.makeText(this@mep, "Email was sent successfully.", Toast.LENGTH_LONG).show()
                    }
                } else {
                    runOnUiThread {
                        Toast.makeText(this@mep, "Email was not sent.", Toast.LENGTH_LONG).show()
                    }
                }
                // The Void? result carries nothing, and the outcome reaches the user only through
                // the toasts.
                null
            } catch (e: Exception) {
                // Failures are caught and logged so the task still returns normally and the dialog
                // is dismissed; they show the failure toast.
                e.printStackTrace()
                runOnUiThread { Toast.makeText(this@mep, "Email was not sent.", Toast.LENGTH_LONG).show() }
                null
            }
        }
    }
}
