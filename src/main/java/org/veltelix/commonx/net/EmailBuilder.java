/*
 * Collects addresses, text and attachments through chained calls and builds the MimeMessage only
 * in send. The JavaMail Session is made once in the constructor, with an Authenticator that reads
 * the login each time it is asked. Address strings are parsed as soon as they are added, so a bad
 * address fails at that call rather than at send. Each send builds a fresh message from the
 * current state, so the builder can be sent more than once.
 */
package org.veltelix.commonx.net;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.veltelix.commonx.auth.JCVIAuthorizer;

/**
 * Builds an e-mail (recipients, subject, message text, attached files) and
 * sends it through JavaMail to the SMTP server named by {@code mail.smtp.host}
 * in the given properties. JavaMail settings that the given properties leave
 * out, such as {@code mail.smtp.port}, are taken from the system properties.
 */
public class EmailBuilder {

	private final Session session;
	private final InternetAddress from;
	private final List<InternetAddress> to = new ArrayList<InternetAddress>();
	private final List<InternetAddress> cc = new ArrayList<InternetAddress>();
	private final List<InternetAddress> bcc = new ArrayList<InternetAddress>();
	private final List<File> attachments = new ArrayList<File>();
	/**
	 * Kept in step with attachments: the same index holds a file and the name it is sent under.
	 */
	private final List<String> attachmentNames = new ArrayList<String>();
	private String subject;
	/**
	 * Defaults to empty, so a message whose text was never set is sent with an empty body. subject
	 * has no default and stays null until set.
	 */
	private String message = "";

	public EmailBuilder(Properties mailProps, JCVIAuthorizer auth, String from)
			throws AddressException, MessagingException {
		this(mailProps, auth, new InternetAddress(from));
	}

	public EmailBuilder(Properties mailProps, final JCVIAuthorizer auth, InternetAddress from)
			throws AddressException, MessagingException {
		// The system properties become the defaults of this Properties rather than being copied
		// into it, so any key in mailProps hides the system value.
		Properties props = new Properties(System.getProperties());
		props.putAll(mailProps);
		// the login is only used when the server asks for one (mail.smtp.auth)
		session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// The login is read from the authorizer only when JavaMail asks for it, not at
				// construction.
				return new PasswordAuthentication(auth.getUsername(), new String(auth.getPassword()));
			}
		});
		this.from = from;
	}

	public EmailBuilder subject(String subject) {
		this.subject = subject;
		return this;
	}

	public EmailBuilder message(String message) {
		this.message = message;
		return this;
	}

	/**
	 * Attaches the file under its own name.
	 */
	public EmailBuilder attachFile(File file) {
		return attachFile(file, file.getName());
	}

	public EmailBuilder attachFile(File file, String attachmentName) {
		// Both lists are appended in the same call, which keeps their indexes aligned.
		attachments.add(file);
		attachmentNames.add(attachmentName);
		return this;
	}

	public EmailBuilder addRecipients(String... addresses) throws AddressException {
		addAll(to, addresses);
		return this;
	}

	public EmailBuilder addCCRecipients(String... addresses) throws AddressException {
		addAll(cc, addresses);
		return this;
	}

	public EmailBuilder addBCCRecipients(String... addresses) throws AddressException {
		addAll(bcc, addresses);
		return this;
	}

	/**
	 * Each string must hold one address. When one fails, the addresses before it stay added.
	 */
	private static void addAll(List<InternetAddress> list, String... addresses) throws AddressException {
		for (String address : addresses) {
			list.add(new InternetAddress(address));
		}
	}

	/**
	 * Sends the e-mail: plain text, or, when files are attached, the text
	 * followed by one part per file.
	 */
	public void send() throws MessagingException {
		MimeMessage mail = new MimeMessage(session);
		mail.setFrom(from);
		mail.setRecipients(Message.RecipientType.TO, to.toArray(new InternetAddress[0]));
		mail.setRecipients(Message.RecipientType.CC, cc.toArray(new InternetAddress[0]));
		mail.setRecipients(Message.RecipientType.BCC, bcc.toArray(new InternetAddress[0]));
		mail.setSubject(subject);
		// Without attachments the message is a single text body. With them, the text part comes
		// first and each file follows in the order attached.
		if (attachments.isEmpty()) {
			mail.setText(message);
		} else {
			Multipart parts = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(message);
			parts.addBodyPart(text);
			for (int i = 0; i < attachments.size(); i++) {
				MimeBodyPart attachment = new MimeBodyPart();
				// FileDataSource reads the file when the message is sent, so the file must still
				// exist then. Its content type is chosen from the file name.
				attachment.setDataHandler(new DataHandler(new FileDataSource(attachments.get(i))));
				attachment.setFileName(attachmentNames.get(i));
				parts.addBodyPart(attachment);
			}
			mail.setContent(parts);
		}
		// Transport.send connects with the session's settings, sends and closes; any failure
		// surfaces as MessagingException.
		Transport.send(mail);
	}
}
