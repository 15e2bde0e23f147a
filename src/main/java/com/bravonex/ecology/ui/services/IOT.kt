/*
 * Collects a client's name, phone and e-mail plus one picked file, and sends them as an e-mail
 * with that file attached. The attach button opens a file picker under REQUEST_FILE.
 * onActivityResult passes the first returned item to createDetailsFromResult, which shows its name
 * in txpath3 and stores its location in Filename. The send button checks that all four fields are
 * non-empty before starting SendMail, which builds and sends the message on a worker thread and
 * reports the outcome with a Toast. Filename is set only by a pick, so a send relies on
 * createDetailsFromResult having run first.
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

class IOT : AppCompatActivity() {
    /**
     * Request code matched in onActivityResult to recognise the picker's answer; results with any
     * other code are passed over.
     */
    private  val REQUEST_FILE = 103
    /**
     * Location of the picked file, attached by SendMail; it stays null until a file has been
     * picked.
     */
    private var Filename:String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.iot)
        val btnPick: FloatingActionButton =findViewById(R.id.attach3)
        // Any file type may be picked, and the choice comes back through onActivityResult.
        btnPick.setOnClickListener {
            KotRequest
                .File(this, REQUEST_FILE)
                .setMimeType(KotConstants.FILE_TYPE_FILE_ALL)
                .pick()
        }
        val btnSend: FloatingActionButton =findViewById(R.id.send2)
        btnSend.setOnClickListener {
            val name: String = findViewById<EditText>(R.id.texname5).text.toString().trim()
            val phone: String = findViewById<EditText>(R.id.texphone5).text.toString().trim()
            val email: String = findViewById<EditText>(R.id.texemail5).text.toString().trim()
            // The path label is checked here, not Filename itself, so the check passes once the
            // label holds text.
            val att:String = findViewById<TextView>(R.id.txpath3).text.toString().trim()
            // All four trimmed values must be non-empty for the mail to start; for example, a
            // phone of "  " trims to "" and shows the Toast instead.
            if (phone.isNotEmpty() and att.isNotEmpty() and email.isNotEmpty() and name.isNotEmpty())
                // doInBackground never reads the empty-string argument.
                SendMail().execute("")
            else Toast.makeText(this, "Please check your input & add file attach", Toast.LENGTH_SHORT).show()
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a result for another request code leaves the label and Filename
        // unchanged, so an earlier pick stays selected.
        if (REQUEST_FILE == requestCode && Activity.RESULT_OK == resultCode) {
            // Result list key used by the file picker
            val results: List<KotResult>? = data?.getParcelableArrayListExtra<KotResult>("extraFileResults")
            // Only the first item of the returned list is used.
            createDetailsFromResult(results!![0])
        }
    }
    /**
     * The picked item's name is what the user sees, while its location is what gets attached, so
     * the label and the attachment come from different KotResult fields.
     */
    fun createDetailsFromResult(kotResult: KotResult) {
        val t :TextView = findViewById(R.id.txpath3)
        t.text = kotResult.name
        Filename = kotResult.location

    }
    /**
     * Each execute call runs three steps in order: onPreExecute shows a dialog on the UI thread,
     * doInBackground sends the mail on a worker thread, and onPostExecute closes the dialog.
     */
    private inner class SendMail : AsyncTask<String?, Int?, Void?>() {
        private var progressDialog: ProgressDialog? = null
        override fun onPreExecute() {
            super.onPreExecute()
            // The last argument is false, so the user cannot close the dialog while the send runs.
            progressDialog = ProgressDialog.show(this@IOT, "Sending E-mail",
                "Please Wait...", false, false)
            // Closed with the screen too, so a send that outlives it leaks no window.
            lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) progressDialog!!.dismiss() })
        }

        /**
         * Runs on the UI thread after doInBackground returns, whether the send succeeded, returned
         * false or threw, because every path there returns null.
         */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            progressDialog!!.dismiss()
        }
        override fun doInBackground(vararg params: String?): Void? {
            try {
                // The fields are read again at send time instead of being passed in as params.
                val name: String = findViewById<EditText>(R.id.texname5).text.toString().trim()
                val phone: String = findViewById<EditText>(R.id.texphone5).text.toString().trim()
                val email: String = findViewById<EditText>(R.id.texemail5).text.toString().trim()
                val mail = Mail("app.sender@mail.example","MAIL_PASSWORD_PLACEHOLDER")
                val toArr = arrayOf(  "sales@vendor.example")
                mail.setTo(toArr)
                val ccArr = arrayOf(  "info@vendor.example")
                mail.setCc(ccArr)
                mail.setFrom("app.sender@mail.example")
                mail.setSubject("Request For IOT & Automation")
                // Attaches the location stored by the latest pick.
                mail.addAttachment(Filename)
                // The body has one field per line, joined by the platform line separator; for
                // example, it gives "Client Name: A", then "Phone Number: 1", then "E-Mail: b".
                mail.setBody("Client Name: "+name  + System.getProperty("line.separator")+"Phone Number: " +phone  + System.getProperty("line.separator")+"E-Mail: " +email)

                // This runs on a worker thread, and Toasts must be shown from the UI thread, so
                // each outcome is posted with runOnUiThread.
                if (mail.send()) {
                    runOnUiThread {
                        Toast.makeText(this@IOT,
                            "Email was sent successfully.", Toast.LENGTH_LONG).show()
                    }

                } else {
                    runOnUiThread {
                        Toast.makeText(this@IOT,
                            "Email was not sent.", Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: Exception) {
                // A thrown exception is printed and shown as a failure.
                e.printStackTrace()
                runOnUiThread { Toast.makeText(this@IOT, "Email was not sent.", Toast.LENGTH_LONG).show() }
            }
            // The task returns nothing, so success or failure is reported only through the Toasts.
            return null
        }
    }
}
