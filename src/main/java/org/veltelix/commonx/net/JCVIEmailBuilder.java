/*
 * Supplies EmailBuilder with mail properties loaded once, in a static initializer, from the
 * classpath resource glkLib.config, of which only the mail.smtp.host entry is kept. Each
 * constructor passes those shared properties, the authorizer and a sender address; the
 * one-argument form builds the sender from the authorizer's user name.
 */
package org.veltelix.commonx.net;

import java.io.InputStream;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.veltelix.commonx.auth.JCVIAuthorizer;
import org.veltelix.jillion.core.io.IOUtil;

public class JCVIEmailBuilder extends EmailBuilder{

    /**
     * Shared by every instance and holds only the SMTP host key, copied from the loaded config.
     */
    static final Properties PROPS;
    static{
        PROPS= new Properties();
        InputStream in = JCVIEmailBuilder.class.getResourceAsStream("/glkLib.config");
        // A missing resource, a load error or a missing host key fails class initialization, so
        // the first use of this class throws.
        if (in==null){
            throw new NullPointerException("could not find glkLib.config");
        }
        Properties props = new Properties();
        try {
            props.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("error getting mail host", e);
        }finally{
            IOUtil.closeAndIgnoreErrors(in);
        }
        // Loading succeeds even when the host key is absent, so its presence is checked
        // explicitly.
        if(!props.containsKey("mail.smtp.host")){
            throw new IllegalStateException("could not read property 'mail.smtp.host'");
        }
        PROPS.put("mail.smtp.host", props.get("mail.smtp.host"));
        System.out.println(PROPS.get("mail.smtp.host"));
    }

    public JCVIEmailBuilder(JCVIAuthorizer auth,
                            String from)
						                    throws AddressException, MessagingException {		
        super(PROPS,auth,from);
	}
	public JCVIEmailBuilder(JCVIAuthorizer auth,
                            InternetAddress from)
						                    throws AddressException, MessagingException {		
        super(PROPS,auth,from);
	}
	public JCVIEmailBuilder(JCVIAuthorizer auth)
						                    throws AddressException, MessagingException {		
        super(PROPS,auth,auth.getUsername()+"@mail.example");
	}

}
