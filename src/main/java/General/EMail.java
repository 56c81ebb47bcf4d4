/*
 * Sends one plain-text message per post call through JavaMail. The constructor splits an optional
 * port off the host text; post then builds a fresh session from the stored settings, fills sender,
 * recipients, copies, subject, date and body, and sends. An account that is not blank switches on
 * SMTP authentication, and in that case the account also stands in for a blank sender.
 */
package General;

import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** Plain text e-mail sent through an SMTP server. */
public class EMail {
    private String smtpHost;
    private int smtpPort = 25;
    private String from;
    private String account;
    private String password;
    private boolean debug;
    private String[] cc = null;

    /**
     * @param smtpHost host or host:port of the SMTP server
     * @param account  [can be null or empty: no authentication]
     * @param debug    print the SMTP dialogue
     */
    public EMail(String smtpHost, String from, String account, String password, boolean debug) {
        // The last colon splits host and port, e.g. "smtp.host:587" gives host "smtp.host" and
        // port 587; pos > 0 ignores a leading colon, and a non-numeric port throws
        // NumberFormatException.
        int pos = smtpHost.lastIndexOf(':');
        if(pos > 0) {
            smtpPort = Integer.parseInt(smtpHost.substring(pos+1).trim());
            smtpHost = smtpHost.substring(0, pos);
        }
        this.smtpHost = smtpHost.trim();
        this.from = from;
        this.account = account;
        this.password = password;
        this.debug = debug;
    }

    /** copy addresses; null and blank ones are skipped */
    public void setCC(String[] cc) {
        this.cc = cc;
    }

    public void post(String body, String to, String subject) throws MessagingException {
        // This flag sets both the mail.smtp.auth property and which Transport.send form is used
        // below.
        boolean auth = account != null && account.trim().length() > 0;
        Properties props = new Properties();
        props.put("mail.smtp.host", smtpHost);
        props.put("mail.smtp.port", String.valueOf(smtpPort));
        props.put("mail.smtp.auth", String.valueOf(auth));
        // Session.getInstance makes a new session on each call, so every post uses the current
        // fields.
        Session session = Session.getInstance(props);
        session.setDebug(debug);

        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(from != null && from.trim().length() > 0 ? from : account));
        // InternetAddress.parse accepts a comma-separated list, so to may name several recipients.
        msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        if(cc != null) {
            Vector<InternetAddress> ccList = new Vector<InternetAddress>();
            for(int i=0;i<cc.length;i++)
                if(cc[i] != null && cc[i].trim().length() > 0) ccList.add(new InternetAddress(cc[i].trim()));
            // The CC header is set only when at least one copy address is left after skipping.
            if(ccList.size() > 0) msg.setRecipients(Message.RecipientType.CC, ccList.toArray(new InternetAddress[0]));
        }
        msg.setSubject(subject);
        msg.setSentDate(new Date());
        msg.setText(body);
        if(auth) Transport.send(msg, account, password);
        else Transport.send(msg);
    }
}
