/*
 * Collects a client's name, phone and email plus one picked file, and emails them as a service
 * request. The attach button opens a file picker. onActivityResult takes the first picked file,
 * shows its name in the path view and keeps its location in Filename. The send button starts the
 * background SendMail task only when all four fields, including the shown file name, are
 * non-empty. SendMail shows a blocking progress dialog, reads the fields again, builds and sends
 * the message with the picked file attached, and reports the outcome with a toast.
 */
package com.bravonex.ecology.ui.services

import android.annotation.SuppressLint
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

class Hvac_Solutions : AppCompatActivity() {

    /**
     * Request code matched in onActivityResult to pick out the file picker's result.
     */
    val REQUEST_FILE : Int = 103
    /**
     * Location of the picked file, set only by createDetailsFromResult; it stays null until a file
     * is chosen and is the path handed to the mail as its attachment.
     */
    private var Filename: String? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hvac_solutions)
        findViewById<FloatingActionButton>(R.id.attach5).setOnClickListener {
            KotRequest.File(this,REQUEST_FILE)
                    .setMimeType(KotConstants.FILE_TYPE_FILE_ALL).pick()
        }
        findViewById<FloatingActionButton>(R.id.send4).setOnClickListener {
            val Phone = findViewById<EditText>(R.id.texphone7).text.toString().trim()
            val Name = findViewById<EditText>(R.id.texname7).text.toString().trim()
            val Email = findViewById<EditText>(R.id.texemail7).text.toString().trim()
            val Attachment = findViewById<TextView>(R.id.txpath5).text.toString().trim()
            // The attachment check reads the displayed file name rather than Filename.
            if(Phone.isNotEmpty()&&Attachment.isNotEmpty()&&Email.isNotEmpty()&&Name.isNotEmpty())
            {
                SendMail().execute("")
            }
            else
            {
                Toast.makeText(this,"Please check your input & add file attach",Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * Results with another request code, or a cancelled picker, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(REQUEST_FILE==requestCode&&resultCode== Activity.RESULT_OK)
        {
            //get the file details from picker
            val kotResults: ArrayList<KotResult> = data?.getParcelableArrayListExtra<KotResult>("extraFileResults")!!
            // Only the first picked file is used, and any others are dropped.
            val result: KotResult = kotResults[0]
            createDetailsFromResult(result)
        }
    }

    /**
     * The name goes to the screen for display, while the location is kept for the attachment.
     */
    fun  createDetailsFromResult(kotResult: KotResult)
    {
        findViewById<TextView>(R.id.txpath5).text=kotResult.name
        Filename=kotResult.location
    }
    @SuppressLint("StaticFieldLeak")
    private inner class SendMail : AsyncTask<String, Int, Void?>() {

        /**
         * Created in onPreExecute and dismissed either in onPostExecute or when the activity is
         * destroyed.
         */
        private var progressDialog: ProgressDialog? = null
        override fun onPreExecute() {
            super.onPreExecute()
            // Passing false for cancelable means the user can't dismiss the dialog while the send
            // is running.
            progressDialog = ProgressDialog.show(this@Hvac_Solutions, "Sending E-mail", "Please Wait...", false, false)
            // Closed with the screen too, so a send that outlives it leaks no window.
            lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) progressDialog!!.dismiss() })
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            progressDialog!!.dismiss()
        }

        /**
         * Runs off the main thread, so every toast is posted through runOnUiThread. The fields are
         * read again here rather than passed in as params.
         */
        override fun doInBackground(vararg params: String): Void? {
            try {
                val Phone = findViewById<EditText>(R.id.texphone7).text.toString().trim()
                val Name = findViewById<EditText>(R.id.texname7).text.toString().trim()
                val Email = findViewById<EditText>(R.id.texemail7).text.toString().trim()
                val m = Mail("sender@mail.example", "YOUR_PASSWORD")
                m.setTo(arrayOf("sales@company.example"))
                m.setCc(arrayOf("info@company.example"))
                m.setFrom("sender@mail.example")
                m.setSubject("Request For HVAC Solutions")
                m.addAttachment(Filename)
                // Each field sits on its own body line, joined by the platform line separator.
                m.setBody("Client Name: $Name" + System.getProperty("line.separator") + "Phone Number: $Phone" + System.getProperty("line.separator") + "E-Mail: $Email")
                // A false return from send() and any exception both end in the same failure toast.
                if (m.send()) {
                    runOnUiThread { Toast.makeText(this@Hvac_Solutions, "Email was sent successfully.", Toast.LENGTH_LONG).show() }
                } else {
                    runOnUiThread { Toast.makeText(this@Hvac_Solutions, "Email was not sent.", Toast.LENGTH_LONG).show() }
                }
            } catch (e: Exception) {
                // Failures are logged and show the failure toast, and returning normally still lets
                // onPostExecute close the dialog.
                e.printStackTrace()
                runOnUiThread { Toast.makeText(this@Hvac_Solutions, "Email was not sent.", Toast.LENGTH_LONG).show() }
            }
            return null
        }

    }
}
