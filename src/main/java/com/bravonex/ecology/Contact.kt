/*
 * Shows a contact screen whose buttons open a map location and several web pages through
 * ACTION_VIEW intents, and whose send button mails a five-field form. The send button checks that
 * every field is non-blank, then starts the inner SendMail task. That task shows a blocking
 * progress dialog and rereads the same fields from the captured view in the background. It then
 * builds and sends the message through Mail and reports the outcome in a toast. The sent flag
 * carries the result from the background step to the UI step.
 */
package com.bravonex.ecology

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Locale

class Contact : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.contact, container, false)
        val latitude = 30.032054
        val longitude = 31.006057
        val uriBegin = "http://maps.google.com/maps?q=loc:%f,%f"
        // Locale.ENGLISH keeps a dot as the decimal mark, so %f turns 30.032054 into "30.032054";
        // a comma locale would give "30,032054" and break the coordinate pair in the query.
        val uriString = String.format(Locale.ENGLISH,uriBegin,latitude,longitude)
        view.findViewById<FloatingActionButton>(R.id.map).setOnClickListener {
            val locate = Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
            startActivity(locate)
        }

        view.findViewById<FloatingActionButton>(R.id.`in`).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // CATEGORY_BROWSABLE limits the match to activities that accept links from a browser;
            // each link button below repeats this pattern.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse("https://www.linkedin.com/company/example-company")
            startActivity(intent)
        }

        view.findViewById<FloatingActionButton>(R.id.face).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse("https://www.facebook.com/examplecompany/")
            startActivity(intent)
        }

        view.findViewById<FloatingActionButton>(R.id.you).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID")
            startActivity(intent)
        }

        view.findViewById<FloatingActionButton>(R.id.web).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse("https://www.company.example/")
            startActivity(intent)
        }

        view.findViewById<FloatingActionButton>(R.id.insta).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse("https://www.instagram.com/examplecompany/")
            startActivity(intent)
        }

        view.findViewById<FloatingActionButton>(R.id.but).setOnClickListener {
            val subject = (this@Contact.view?.findViewById<View>(R.id.texsub) as EditText).text.toString().trim()
            val phone = (this@Contact.view?.findViewById<View>(R.id.texphone) as EditText).text.toString().trim()
            val name = (this@Contact.view?.findViewById<View>(R.id.texname) as EditText).text.toString().trim()
            val mail = (this@Contact.view?.findViewById<View>(R.id.texemail) as EditText).text.toString().trim()
            val content = (this@Contact.view?.findViewById<View>(R.id.texcontent) as EditText).text.toString().trim()
            // Each value was trimmed, so a field holding only spaces counts as empty; the infix
            // and evaluates all five checks, and any one empty field shows the toast instead of
            // sending.
            if (subject.isNotEmpty() and phone.isNotEmpty() and content.isNotEmpty() and mail.isNotEmpty() and name.isNotEmpty()){
                // The string argument is never read by doInBackground, which fetches the fields
                // again itself.
                SendMail().execute("")
            }else{
                Toast.makeText(context!!,"Please check your input",Toast.LENGTH_SHORT).show()
            }
        }
        return view
    }

    private inner class SendMail : AsyncTask<String, Int, Void>() {
        /**
         * Set in onPreExecute and dismissed in onPostExecute or when the fragment is destroyed.
         */
        private var progressDialog: ProgressDialog? = null
        // Kept from the start, as the fragment loses its view and context if it closes while sending.
        private val view = this@Contact.view
        private val context = this@Contact.context
        // result of the send, reported on the UI thread
        private var sent = false

        override fun onPreExecute() {
            super.onPreExecute()
            // The last argument makes the dialog non-cancelable, so Back cannot dismiss it while
            // the send runs.
            progressDialog = ProgressDialog.show(context!!, "Sending E-mail", "Please Wait...", false, false)
            // Closed with the screen too, so a send that outlives it leaks no window.
            lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) progressDialog!!.dismiss() })
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            progressDialog!!.dismiss()
            // sent is still false when Mail.send threw, so both a false return and an exception
            // end in the failure toast.
            if (sent) {
                Toast.makeText(context!!, "Email was sent successfully.", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(context!!, "Email was not sent.", Toast.LENGTH_LONG).show()
            }
        }

        override fun doInBackground(vararg p0: String): Void? {
            val subject = (view?.findViewById<View>(R.id.texsub) as EditText).text.toString().trim()
            val phone = (view?.findViewById<View>(R.id.texphone) as EditText).text.toString().trim()
            val name = (view?.findViewById<View>(R.id.texname) as EditText).text.toString().trim()
            val mail = (view?.findViewById<View>(R.id.texemail) as EditText).text.toString().trim()
            val content = (view?.findViewById<View>(R.id.texcontent) as EditText).text.toString().trim()

            // Recipients, copies and sender are fixed here; only the subject and body come from
            // the form.
            val m = Mail("app@company.example", "YOUR_PASSWORD")
            m.setTo(arrayOf("info@company.example", "sales@company.example"))
            m.setCc(arrayOf("support@company.example", "office@company.example"))
            m.setFrom("app@company.example")
            m.setSubject(subject)
            // The body has four labelled lines joined by the platform line separator: client name,
            // phone number, e-mail and content.
            m.setBody("Client Name: $name"+System.getProperty("line.separator")+"Phone Number: $phone"+System.getProperty("line.separator")+"E-Mail: $mail"+System.getProperty("line.separator")+"Content: $content")

            try {
                sent = m.send()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The outcome travels through sent, not through this return value.
            return null
        }
    }
}
