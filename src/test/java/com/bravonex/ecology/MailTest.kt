package com.bravonex.ecology

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.androidbuffer.kotlinfilepicker.KotFilePickerActivity
import com.bravonex.ecology.ui.services.Hvac_Solutions
import com.bravonex.ecology.ui.services.IOT
import com.bravonex.ecology.ui.services.ecoifm
import com.bravonex.ecology.ui.services.mep
import com.bravonex.ecology.ui.services.order_product
import com.icegreen.greenmail.configuration.GreenMailConfiguration
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetupTest
import jakarta.mail.Message
import jakarta.mail.internet.MimeMessage
import jakarta.mail.internet.MimeMultipart
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The forms' mails, delivered to GreenMail on this machine, which mail.smtp.host/port point at. */
@RunWith(RobolectricTestRunner::class)
class MailTest {
    /**
     * dynamicPort lets the server pick a free port. With authentication disabled, the login Mail
     * sends is accepted without any user set up on the server. JUnit makes a new MailTest, and so
     * a new server, for every test.
     */
    private val greenMail = GreenMail(ServerSetupTest.SMTP.dynamicPort())
        .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication())

    @Before
    fun start() {
        greenMail.start()
        // These are set after start, when the bound port is known. Mail.send reads both properties
        // on every call, so the forms reach this server.
        System.setProperty("mail.smtp.host", "localhost")
        System.setProperty("mail.smtp.port", greenMail.smtp.port.toString())
    }

    @After
    fun stop() = greenMail.stop()

    /**
     * Polls up to 200 times with 50 ms sleeps, about ten seconds in all. Each round runs the main
     * looper so that a toast posted to it when sending ends gets shown. On failure it names the
     * last toast seen.
     */
    private fun awaitToast(text: String) {
        repeat(200) {
            idle()
            if (ShadowToast.getTextOfLatestToast() == text) return
            Thread.sleep(50)
        }
        fail("no toast \"$text\", last: ${ShadowToast.getTextOfLatestToast()}")
    }

    /**
     * Sets an EditText's text directly; no key events are sent.
     */
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Presses attach, answers the stand-in picker's system request with the file, hands its result back. */
    private fun pick(form: Activity, attach: Int, mimeType: String, file: File) {
        form.findViewById<View>(attach).performClick()
        // The attach button starts the picker for a result, and the request intent carries the
        // MIME type the form asks for.
        val request = shadowOf(form).nextStartedActivityForResult
        assertEquals(mimeType, request.intent.type)
        // Robolectric does not start the requested activity, so the picker is built by hand from
        // the form's request intent.
        val picker = Robolectric.buildActivity(KotFilePickerActivity::class.java, request.intent).setup().get()
        val content = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, content.intent.action)
        // Answers the picker's GET_CONTENT request with a file: URI, as a document chooser would.
        // The picker then copies the file and sets its own result.
        shadowOf(picker).receiveResult(content.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Robolectric does not pass a finished activity's result back on its own. The picker's
        // code and intent are handed to the form under the form's original request.
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /**
     * Sends the form empty (its toast, no mail), then fills it in, with a picked file where it has an
     * attach button, and returns its send button.
     */
    private fun fill(form: Activity, ids: IntArray, blank: String, attach: IntArray? = null, mimeType: String = "*/*"): View {
        // ids holds the name, phone, email and send button ids in that order, and the array's
        // componentN functions unpack them.
        val (name, phone, email, button) = ids
        val view = form.window.decorView
        // Clicking send on the empty form must refuse it with the blank message.
        view.findViewById<View>(button).performClick()
        assertEquals(blank, ShadowToast.getTextOfLatestToast())
        view.type(name, "Ann Client")
        view.type(phone, "0123456")
        view.type(email, "ann@client.example")
        if (attach != null) {
            view.findViewById<View>(button).performClick()
            // With an attach button, filled fields without a file are still refused, so a second
            // toast must appear.
            assertEquals(2, ShadowToast.shownToastCount())
            // Writes a few fixed bytes into the app's files dir; assertForm later compares the
            // attachment with them byte for byte.
            val file = File(form.filesDir, "plan.pdf").apply { writeBytes(byteArrayOf(37, 80, 68, 70, 0, -1)) }
            pick(form, attach[0], mimeType, file)
            // The form shows the picked file's name in its label.
            assertEquals("plan.pdf", view.findViewById<TextView>(attach[1]).text.toString())
        }
        return view.findViewById(button)
    }

    /** Fills the form in, sends it and returns the one message GreenMail got. */
    private fun send(form: Activity, ids: IntArray, blank: String, attach: IntArray? = null, mimeType: String = "*/*"): MimeMessage {
        // This last click goes through, with the fields and file in place.
        fill(form, ids, blank, attach, mimeType).performClick()
        awaitToast("Email was sent successfully.")
        // first() throws if nothing arrived. Each test has its own server, so any message here
        // came from this test.
        return greenMail.receivedMessages.first()
    }

    /** The mep and quotation forms: their fields and send button, then attach button and file label. */
    private val fileForms = listOf(
        Triple(mep::class.java, intArrayOf(R.id.texname6, R.id.texphone6, R.id.texemail6, R.id.send3), intArrayOf(R.id.attach4, R.id.txpath4)),
        Triple(order_product::class.java, intArrayOf(R.id.texname4, R.id.texphone4, R.id.texemail4, R.id.send), intArrayOf(R.id.attach2, R.id.txpath)))

    /**
     * Fills all five of Contact's fields, subject and content included, with short valid values.
     */
    private fun View.fillContact() {
        for ((id, text) in listOf(R.id.texsub to "Offer", R.id.texname to "Ann", R.id.texphone to "1", R.id.texemail to "a@b.example", R.id.texcontent to "Hi")) {
            type(id, text)
        }
    }

    /**
     * Recipient lists are compared in order, as strings. The body is the text of the first part,
     * which Mail.send always inserts at index 0, split into lines.
     */
    private fun assertMail(message: MimeMessage, subject: String, to: List<String>, cc: List<String>, body: List<String>) {
        assertEquals(subject, message.subject)
        assertEquals(to, message.getRecipients(Message.RecipientType.TO).map { it.toString() })
        assertEquals(cc, message.getRecipients(Message.RecipientType.CC).map { it.toString() })
        assertEquals(body, ((message.content as MimeMultipart).getBodyPart(0).content as String).lines())
    }

    /**
     * Every request form sends the same three-line body. With an attachment the mail has two
     * parts, and the second is named plan.pdf and holds the bytes written in fill.
     */
    private fun assertForm(message: MimeMessage, subject: String, to: String, cc: String, attached: Boolean = true) {
        assertMail(message, subject, listOf(to), listOf(cc), listOf("Client Name: Ann Client", "Phone Number: 0123456", "E-Mail: ann@client.example"))
        val parts = message.content as MimeMultipart
        assertEquals(if (attached) 2 else 1, parts.count)
        if (attached) {
            assertEquals("plan.pdf", parts.getBodyPart(1).fileName)
            assertArrayEquals(byteArrayOf(37, 80, 68, 70, 0, -1), parts.getBodyPart(1).inputStream.readBytes())
        }
    }

    /**
     * Creates a form activity taken through create, start, resume and visible.
     */
    private fun open(form: Class<out Activity>) = Robolectric.buildActivity(form).setup().get()

    @Test
    fun contactMailsItsFormToTwoAndTwo() {
        val contact = openContact()
        // The empty Contact form is refused with a toast.
        contact.findViewById<View>(R.id.but).performClick()
        assertEquals("Please check your input", ShadowToast.getTextOfLatestToast())
        contact.type(R.id.texsub, "Offer")
        contact.type(R.id.texname, "Ann Client")
        contact.type(R.id.texphone, "0123456")
        contact.type(R.id.texemail, "ann@client.example")
        // Content made only of spaces counts as missing, so a second toast appears.
        contact.type(R.id.texcontent, "   ")
        contact.findViewById<View>(R.id.but).performClick()
        assertEquals(2, ShadowToast.shownToastCount())
        contact.type(R.id.texcontent, "Hello")
        contact.findViewById<View>(R.id.but).performClick()
        awaitToast("Email was sent successfully.")
        // Contact mails two TO and two CC addresses, with Content as a fourth body line.
        assertMail(greenMail.receivedMessages.first(), "Offer",
            listOf("info@company.example", "sales@company.example"), listOf("support@company.example", "office@company.example"),
            listOf("Client Name: Ann Client", "Phone Number: 0123456", "E-Mail: ann@client.example", "Content: Hello"))
    }

    @Test
    fun contactReportsAMailThatCouldNotBeSent() {
        // With the server stopped first, the SMTP connection fails and the form reports it with
        // its failure toast.
        greenMail.stop()
        val contact = openContact()
        contact.fillContact()
        contact.findViewById<View>(R.id.but).performClick()
        awaitToast("Email was not sent.")
    }

    @Test
    fun requestFormsReportAMailThatCouldNotBeSent() {
        greenMail.stop()
        for ((form, ids, attach) in fileForms) {
            // reset clears the toast count, which fill expects to reach exactly two for each form.
            ShadowToast.reset()
            fill(open(form), ids, "Please check your input & add file attach", attach).performClick()
            awaitToast("Email was not sent.")
        }
    }

    @Test
    fun leavingWhileAMailIsSentClosesItsDialog() {
        for ((form, ids, attach) in fileForms) {
            ShadowToast.reset()
            // The controller is kept so the activity can be taken to the end of its life while the
            // send runs.
            val controller = Robolectric.buildActivity(form).setup()
            fill(controller.get(), ids, "Please check your input & add file attach", attach).performClick()
            // A dialog is showing while the mail goes out.
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            // Destroying the form must dismiss its dialog, yet the send already under way still
            // delivers its mail.
            controller.pause().stop().destroy()
            assertFalse(dialog.isShowing)
            awaitToast("Email was sent successfully.")
        }
        val home = Robolectric.buildActivity(home::class.java).setup()
        home.get().pickDrawer(R.id.nav_contactus)
        val contact = (home.get().page() as Contact).requireView()
        contact.fillContact()
        contact.findViewById<View>(R.id.but).performClick()
        // Recreating home destroys the activity that holds Contact, and its dialog must close all
        // the same.
        home.recreate()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        awaitToast("Email was sent successfully.")
        // There is one subject per form, in the order the forms were sent; distinct folds any
        // repeated subject into one.
        assertEquals(listOf("Request For MEP & Energy Solutions", "Request For Quotation", "Offer"), greenMail.receivedMessages.map { it.subject }.distinct())
    }

    @Test
    fun mailWithoutARecipientIsNotSent() {
        // Built directly, with a sender but neither TO nor CC addresses.
        val mail = Mail("app@company.example", "secret")
        mail.setFrom("app@company.example")
        mail.setSubject("Nobody")
        mail.setBody("Nothing")
        // send returns false before opening any connection, so the server gets nothing.
        assertFalse(mail.send())
        assertEquals(0, greenMail.receivedMessages.size)
    }

    @Test
    fun hvacRequestMailsThePickedFile() {
        val message = send(open(Hvac_Solutions::class.java), intArrayOf(R.id.texname7, R.id.texphone7, R.id.texemail7, R.id.send4),
            "Please check your input & add file attach", intArrayOf(R.id.attach5, R.id.txpath5))
        assertForm(message, "Request For HVAC Solutions", "sales@company.example", "info@company.example")
    }

    @Test
    fun iotRequestMailsThePickedFile() {
        val message = send(open(IOT::class.java), intArrayOf(R.id.texname5, R.id.texphone5, R.id.texemail5, R.id.send2),
            "Please check your input & add file attach", intArrayOf(R.id.attach3, R.id.txpath3))
        // The IOT form mails a different domain's addresses from the other request forms.
        assertForm(message, "Request For IOT & Automation", "sales@vendor.example", "info@vendor.example")
    }

    @Test
    fun mepRequestMailsThePickedFile() {
        val (form, ids, attach) = fileForms[0]
        val message = send(open(form), ids, "Please check your input & add file attach", attach)
        assertForm(message, "Request For MEP & Energy Solutions", "sales@company.example", "info@company.example")
    }

    @Test
    fun quotationRequestMailsThePickedFile() {
        val (form, ids, attach) = fileForms[1]
        val message = send(open(form), ids, "Please check your input & add file attach", attach)
        assertForm(message, "Request For Quotation", "sales@company.example", "info@company.example")
    }

    @Test
    fun maintenanceContractMailsWithoutAttachment() {
        // ecoifm holds two forms on one screen. The contract form has no attach button and is
        // refused only while empty.
        val message = send(open(ecoifm::class.java), intArrayOf(R.id.texname2, R.id.texphone2, R.id.texemail2, R.id.but2),
            "Please check your input")
        assertForm(message, "Request Maintenance Contract", "contact.one@facility.example", "contact.two@facility.example", attached = false)
    }

    @Test
    fun maintenanceVisitMailsThePickedImage() {
        // The visit form asks the picker for images only, and its blank message names an image
        // attachment.
        val message = send(open(ecoifm::class.java), intArrayOf(R.id.texname3, R.id.texphone3, R.id.texemail3, R.id.but3),
            "Please check your input & add image attach", intArrayOf(R.id.attach, R.id.txpath2), "image/*")
        assertForm(message, "Request Maintenance Visit", "contact.one@facility.example", "contact.two@facility.example")
    }
}
