/*
 * Offers two request forms on one screen, and each sends the client's name, phone and e-mail to
 * the same recipients under a different subject. The contract form (but2, fields ending in 2)
 * starts SendContractMail with no attachment. The visit form (but3, fields ending in 3) also needs
 * an image picked through the attach button, and it starts SendVisitMail, which attaches that
 * image. Picking goes from REQUEST_FILE through onActivityResult to createDetailsFromResult, which
 * fills txpath2 and Filename, the only state the picker shares with the forms. Each task shows a
 * non-cancelable dialog while sending and reports the result with a Toast.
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

class ecoifm : AppCompatActivity() {
    /**
     * This screen makes only one picker request, so a single code is enough to recognise its
     * result.
     */
    private  val REQUEST_FILE = 103
    /**
     * Location of the picked image, attached only by SendVisitMail; it stays null until an image
     * has been picked.
     */
    private var Filename:String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ecoifm)
        val btnSendContract: FloatingActionButton =findViewById(R.id.but2)
        btnSendContract.setOnClickListener {
            val name: String = findViewById<EditText>(R.id.texname2).text.toString().trim()
            val phone: String = findViewById<EditText>(R.id.texphone2).text.toString().trim()
            val email: String = findViewById<EditText>(R.id.texemail2).text.toString().trim()
            // The contract request takes no attachment, so only the three text fields are checked.
            if (phone.isNotEmpty() and email.isNotEmpty() and name.isNotEmpty())
                SendContractMail().execute("")
            else Toast.makeText(this, "Please check your input", Toast.LENGTH_SHORT).show()
        }
        val btnSendVisit: FloatingActionButton =findViewById(R.id.but3)
        btnSendVisit.setOnClickListener {
            val name: String = findViewById<EditText>(R.id.texname3).text.toString().trim()
            val phone: String = findViewById<EditText>(R.id.texphone3).text.toString().trim()
            val email: String = findViewById<EditText>(R.id.texemail3).text.toString().trim()
            // The visit request also requires the path label to be non-empty, which happens only
            // after an image has been picked.
            val att:String = findViewById<TextView>(R.id.txpath2).text.toString().trim()
            if (phone.isNotEmpty() and att.isNotEmpty() and email.isNotEmpty() and name.isNotEmpty())
                SendVisitMail().execute("")
            else Toast.makeText(this, "Please check your input & add image attach", Toast.LENGTH_LONG).show()
        }
        val btnPick: FloatingActionButton =findViewById(R.id.attach)
        btnPick.setOnClickListener {
            // Limited to images, unlike the general file pick.
            KotRequest
                .File(this, REQUEST_FILE)
                .setMimeType(KotConstants.FILE_TYPE_IMAGE_ALL)
                .pick()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or an unrelated result leaves txpath2 and Filename unchanged, so the
        // previous image stays selected.
        if (REQUEST_FILE == requestCode && Activity.RESULT_OK == resultCode) {
            // Result list key used by the file picker
            val results: List<KotResult>? = data?.getParcelableArrayListExtra<KotResult>("extraFileResults")
            // Only the first item of the result list is used.
            createDetailsFromResult(results!![0])
        }
    }

    /**
     * Shows the name but stores the location. SendVisitMail later attaches that location, while
     * SendContractMail never reads it.
     */
    fun createDetailsFromResult(kotResult: KotResult) {
        val t :TextView = findViewById(R.id.txpath2)
        t.text = kotResult.name
        Filename = kotResult.location

    }

    /**
     * Sends the contract request with the same dialog and Toast flow as SendVisitMail, but with no
     * attachment.
     */
    private inner class SendContractMail : AsyncTask<String?, Int?, Void?>() {
        private var progressDialog: ProgressDialog? = null
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog.show(this@ecoifm, "Sending E-mail",
                "Please Wait...", false, false)
            // Closed with the screen too, so a send that outlives it leaks no window.
            lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) progressDialog!!.dismiss() })
        }

        /**
         * Runs on the UI thread once doInBackground returns.
         */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            progressDialog!!.dismiss()
        }
        override fun doInBackground(vararg params: String?): Void? {
            // The field reads and the Mail setup sit outside the try, so only exceptions from
            // mail.send() are caught and turned into the failure Toast.
            val name: String = findViewById<EditText>(R.id.texname2).text.toString().trim()
            val phone: String = findViewById<EditText>(R.id.texphone2).text.toString().trim()
            val email: String = findViewById<EditText>(R.id.texemail2).text.toString().trim()
            val mail = Mail("app.sender@mail.example","MAIL_PASSWORD_PLACEHOLDER")
            val toArr = arrayOf(  "contact.one@facility.example")
            mail.setTo(toArr)
            val ccArr = arrayOf(  "contact.two@facility.example")
            mail.setCc(ccArr)
            mail.setFrom("app.sender@mail.example")
            mail.setSubject("Request Maintenance Contract")
            // One field per line, joined by the platform line separator.
            mail.setBody("Client Name: "+name  + System.getProperty("line.separator")+"Phone Number: " +phone  + System.getProperty("line.separator")+"E-Mail: " +email)
            try {
                // Result Toasts are posted with runOnUiThread because this code runs on a worker
                // thread.
                if (mail.send()) {
                    runOnUiThread {
                        Toast.makeText(this@ecoifm,
                            "Email was sent successfully.", Toast.LENGTH_LONG).show()
                    }

                } else {
                    runOnUiThread {
                        Toast.makeText(this@ecoifm,
                            "Email was not sent.", Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: Exception) {
                // A thrown exception is printed and shown as a failure.
                e.printStackTrace()
                runOnUiThread { Toast.makeText(this@ecoifm, "Email was not sent.", Toast.LENGTH_LONG).show() }
            }
            // The outcome is reported only by Toast, and onPostExecute just closes the dialog.
            return null
        }
    }

    /**
     * Sends the visit request. For each execute call, onPreExecute, doInBackground and
     * onPostExecute run in that order.
     */
    private inner class SendVisitMail : AsyncTask<String?, Int?, Void?>() {
        private var progressDialog: ProgressDialog? = null
        override fun onPreExecute() {
            super.onPreExecute()
            // The last argument is false, so the dialog cannot be cancelled by the user.
            progressDialog = ProgressDialog.show(this@ecoifm, "Sending E-mail",
                    "Please Wait...", false, false)
            // Closed with the screen too, so a send that outlives it leaks no window.
            lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) progressDialog!!.dismiss() })
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            progressDialog!!.dismiss()
        }
        override fun doInBackground(vararg params: String?): Void? {
            // Unlike SendContractMail, the whole setup sits inside the try, so an error while
            // building the message, including attaching Filename, also ends in the failure Toast.
            try {
                val name: String = findViewById<EditText>(R.id.texname3).text.toString().trim()
                val phone: String = findViewById<EditText>(R.id.texphone3).text.toString().trim()
                val email: String = findViewById<EditText>(R.id.texemail3).text.toString().trim()
                val mail = Mail("app.sender@mail.example","MAIL_PASSWORD_PLACEHOLDER")
                val toArr = arrayOf(  "contact.one@facility.example")
                mail.setTo(toArr)
                val ccArr = arrayOf(  "contact.two@facility.example")
                mail.setCc(ccArr)
                mail.setFrom("app.sender@mail.example")
                // Only the subject and the attachment set this mail apart from the contract mail,
                // since the sender and recipients are the same.
                mail.setSubject("Request Maintenance Visit")
                // Filename holds the location from the latest image pick.
                mail.addAttachment(Filename)
                mail.setBody("Client Name: "+name  + System.getProperty("line.separator")+"Phone Number: " +phone  + System.getProperty("line.separator")+"E-Mail: " +email)

                if (mail.send()) {
                    runOnUiThread {
                        Toast.makeText(this@ecoifm,
                            "Email was sent successfully.", Toast.LENGTH_LONG).show()
                    }

                } else {
                    runOnUiThread {
                        Toast.makeText(this@ecoifm,
                            "Email was not sent.", Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Shows the same message as a false result from send, so the user cannot tell a
                // thrown error from a refused send.
                runOnUiThread { Toast.makeText(this@ecoifm, "Email was not sent.", Toast.LENGTH_LONG).show() }
            }
            return null
        }
    }
}
