/*
 * Runs a quotation request form that takes a phone number, a name, an email address and one file
 * chosen with the kotlinfilepicker library, then mails them with the file attached from a
 * background AsyncTask. Tapping attach opens the picker under REQUEST_FILE, and onActivityResult
 * sends the first picked result to createDetailsFromResult. That method fills the path label with
 * the file name and keeps the file location in Filename. Tapping send starts SendMail only if
 * every field and the label hold non-blank text. The task then shows a progress dialog, sends the
 * Mail and toasts the result.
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
 * Quotation request screen: three contact fields plus one picked file, emailed in the background
 * by SendMail.
 */
class order_product:AppCompatActivity() {
    /**
     * The same code is passed to the picker and checked in onActivityResult, which filters out
     * results meant for other requests.
     */
    private val REQUEST_FILE = 103
    /**
     * Null until a file is picked, then the location SendMail hands to addAttachment.
     */
    private var Filename: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_product)
        val attach = findViewById<FloatingActionButton>(R.id.attach2)
        attach.setOnClickListener {
            KotRequest.File(this@order_product, REQUEST_FILE)
                .setMimeType(KotConstants.FILE_TYPE_FILE_ALL)
                .pick()
        }
        val send = findViewById<FloatingActionButton>(R.id.send)
        send.setOnClickListener {
            val phone = findViewById<EditText>(R.id.texphone4)
            val sphone = phone.text.toString()
            val name = findViewById<EditText>(R.id.texname4)
            val sname = name.text.toString()
            val email = findViewById<EditText>(R.id.texemail4)
            val semail = email.text.toString()
            val text = findViewById<TextView>(R.id.txpath)
            val txpath = text.text.toString()
            // Trimming before the length test rejects whitespace-only input such as " ". The label
            // is set only by createDetailsFromResult, so a non-blank txpath means a file was
            // chosen.
            if (sphone.trim().length > 0 && sname.trim().length > 0 && semail.trim().length > 0 && txpath.trim().length > 0) {
                // The "" argument is unused by doInBackground.
                SendMail().execute("")
            } else {
                Toast.makeText(this@order_product, "Please check your input & add file attach", Toast.LENGTH_SHORT).show()
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with RESULT_CANCELED or another request code fall through, so the previous
        // selection remains.
        if (REQUEST_FILE == requestCode && resultCode == Activity.RESULT_OK) {
            val results = data?.getParcelableArrayListExtra<KotResult>("extraFileResults")
            // When several files come back, only index 0 is used.
            createDetailsFromResult(results!![0])
        }
    }
    /**
     * Setting the label and Filename together keeps the shown name and the attached location
     * paired.
     */
    fun createDetailsFromResult(kotResult: KotResult) {
        val details = findViewById<TextView>(R.id.txpath)
        details.text = kotResult.name
        Filename=kotResult.location
    }
    private inner class SendMail : AsyncTask<String, Int, Void?>() {

        private var progressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            // With cancelable set to false, the user cannot close the dialog while the mail is in
            // flight.
            progressDialog = ProgressDialog.show(this@order_product, "Sending E-mail", "Please Wait...", false, false)
            // Closed with the screen too, so a send that outlives it leaks no window.
            lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) progressDialog!!.dismiss() })
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // Called on the main thread after doInBackground, whether the send succeeded, returned
            // false or threw.
            progressDialog!!.dismiss()
        }
        override fun doInBackground(vararg p0: String): Void? {
            return try {
                // The fields are re-read when the task runs, and this time the trimmed values go
                // into the body.
                val phone = findViewById<EditText>(R.id.texphone4)
                val sphone = phone.text.toString().trim()
                val name = findViewById<EditText>(R.id.texname4)
                val sname = name.text.toString().trim()
                val email = findViewById<EditText>(R.id.texemail4)
                val semail = email.text.toString().trim()
                val mail = Mail("app.sender@mailer.example", "YOUR_MAIL_PASSWORD")
                val toArr = arrayOf("sales@company.example")
                mail.setTo(toArr)
                val cc = arrayOf("info@company.example")
                mail.setCc(cc)
                mail.setFrom("app.sender@mailer.example")
                mail.setSubject("Request For Quotation")
                // The attached file is the one whose name the send check saw in the label.
                mail.addAttachment(Filename)
                // The body has three lines separated by the system line separator, for example
                // "Client Name: Ann", "Phone Number: 555" and the email line.
                mail.setBody(
                    "Client Name: $sname" + System.getProperty("line.separator") +
                            "Phone Number: $sphone" + System.getProperty("line.separator") +
                            "E-Mail: $semail"
                )

                // runOnUiThread is needed because this code runs off the main thread. A false
                // result and a thrown exception produce the same failure toast.
                if (mail.send()) {
                    runOnUiThread {
                        Toast.makeText(this@order_product, "Email was sent successfully.", Toast.LENGTH_LONG).show()
                    }
                } else {
                    runOnUiThread {
                        Toast.makeText(this@order_product, "Email was not sent.", Toast.LENGTH_LONG).show()
                    }
                }
                // Nothing is passed to onPostExecute, and the toasts carry the result.
                null
            } catch (e: Exception) {
                // Exceptions are caught and logged so onPostExecute still runs and closes the
                // dialog; the failure toast shows on this path too.
                e.printStackTrace()
                runOnUiThread { Toast.makeText(this@order_product, "Email was not sent.", Toast.LENGTH_LONG).show() }
                null
            }
        }
    }
}
