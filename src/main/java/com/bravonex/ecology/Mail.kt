package com.bravonex.ecology

import java.util.Date
import java.util.Properties
import javax.mail.Message
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart

/**
 * Sends one message over SMTP, logging in as the given user. The server is taken from the system
 * properties mail.smtp.host and mail.smtp.port, by default a public provider's submission port.
 */
class Mail(private val user: String, private val password: String) {
    private var to: Array<String> = arrayOf()
    private var cc: Array<String> = arrayOf()
    private var from = ""
    private var subject = ""
    private var body = ""
    private val multipart = MimeMultipart()

    fun setTo(to: Array<String>) { this.to = to }
    fun setCc(cc: Array<String>) { this.cc = cc }
    fun setFrom(from: String) { this.from = from }
    fun setSubject(subject: String) { this.subject = subject }
    fun setBody(body: String) { this.body = body }

    /**
     * Attaches the file at this path under its own name.
     */
    fun addAttachment(filename: String?) {
        val part = MimeBodyPart()
        part.attachFile(filename)
        multipart.addBodyPart(part)
    }

    /**
     * Returns false, sending nothing, without a sender or a recipient; throws when the server
     * can't be reached or refuses the message.
     */
    fun send(): Boolean {
        if (from.isEmpty() || (to + cc).isEmpty()) return false
        val props = Properties()
        props["mail.smtp.host"] = System.getProperty("mail.smtp.host", "smtp.gmail.com")
        props["mail.smtp.port"] = System.getProperty("mail.smtp.port", "587")
        props["mail.smtp.auth"] = "true"
        props["mail.smtp.starttls.enable"] = "true"
        val message = MimeMessage(Session.getInstance(props))
        message.setFrom(InternetAddress(from))
        message.setRecipients(Message.RecipientType.TO, to.map { InternetAddress(it) }.toTypedArray())
        message.setRecipients(Message.RecipientType.CC, cc.map { InternetAddress(it) }.toTypedArray())
        message.subject = subject
        message.sentDate = Date()
        val text = MimeBodyPart()
        text.setText(body)
        multipart.addBodyPart(text, 0)
        message.setContent(multipart)
        Transport.send(message, user, password)
        return true
    }
}
