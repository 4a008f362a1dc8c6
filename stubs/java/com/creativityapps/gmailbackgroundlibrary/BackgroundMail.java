// Stand-in for the GmailBackground library (com.creativityapps.gmailbackgroundlibrary): sends one
// mail over SMTP with JavaMail (com.sun.mail:android-mail) off the main thread, to the server in
// system properties "smtphost" (default smtp.gmail.com) and "smtpport" (default 465; SSL on 465,
// plain otherwise), logged in as the sender. While it sends it shows the sending message in a
// ProgressDialog, then the success or error message in a Toast, and calls the matching callback on
// the main thread.
package com.creativityapps.gmailbackgroundlibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class BackgroundMail {

    private static final String TAG = "BackgroundMail";

    public interface OnSuccessCallback {
        void onSuccess();
    }

    public interface OnFailCallback {
        void onFail();
    }

    private final Builder datos;

    private BackgroundMail(Builder builder) {
        datos = builder;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private void send() {
        final ProgressDialog dialogo = new ProgressDialog(datos.context);
        dialogo.setMessage(datos.sendingMessage);
        dialogo.setCancelable(false);
        dialogo.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean enviado;
                try {
                    Envia();
                    enviado = true;
                } catch (MessagingException e) {
                    Log.e(TAG, "Fallo al enviar el correo", e);
                    enviado = false;
                }
                final boolean correcto = enviado;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialogo.dismiss();
                        if (correcto) {
                            Toast.makeText(datos.context, datos.sendingMessageSuccess, Toast.LENGTH_SHORT).show();
                            if (datos.onSuccessCallback != null)
                                datos.onSuccessCallback.onSuccess();
                        } else {
                            Toast.makeText(datos.context, datos.sendingMessageError, Toast.LENGTH_SHORT).show();
                            if (datos.onFailCallback != null)
                                datos.onFailCallback.onFail();
                        }
                    }
                });
            }
        }).start();
    }

    /** Sends the mail from the username's address, authenticating with username and password. */
    private void Envia() throws MessagingException {
        String puerto = System.getProperty("smtpport", "465");
        Properties propiedades = new Properties();
        propiedades.put("mail.smtp.host", System.getProperty("smtphost", "smtp.gmail.com"));
        propiedades.put("mail.smtp.port", puerto);
        propiedades.put("mail.smtp.auth", "true");
        if (puerto.equals("465"))
            propiedades.put("mail.smtp.ssl.enable", "true");

        MimeMessage mensaje = new MimeMessage(Session.getInstance(propiedades));
        mensaje.setFrom(new InternetAddress(datos.username));
        mensaje.setRecipients(Message.RecipientType.TO, InternetAddress.parse(datos.mailto));
        mensaje.setSubject(datos.subject, "UTF-8");
        mensaje.setContent(datos.body, datos.type + "; charset=UTF-8");
        mensaje.setSentDate(new Date());
        Transport.send(mensaje, datos.username, datos.password);
    }

    public static class Builder {
        private final Context context;
        private String username;
        private String password;
        private String mailto;
        private String type = "text/plain";
        private String subject;
        private String body;
        private String sendingMessage;
        private String sendingMessageSuccess;
        private String sendingMessageError;
        private OnSuccessCallback onSuccessCallback;
        private OnFailCallback onFailCallback;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder withUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder withPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder withMailto(String mailto) {
            this.mailto = mailto;
            return this;
        }

        public Builder withType(String type) {
            this.type = type;
            return this;
        }

        public Builder withSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withBody(String body) {
            this.body = body;
            return this;
        }

        public Builder withSendingMessage(String sendingMessage) {
            this.sendingMessage = sendingMessage;
            return this;
        }

        public Builder withSendingMessageSuccess(String sendingMessageSuccess) {
            this.sendingMessageSuccess = sendingMessageSuccess;
            return this;
        }

        public Builder withSendingMessageError(String sendingMessageError) {
            this.sendingMessageError = sendingMessageError;
            return this;
        }

        public Builder withOnSuccessCallback(OnSuccessCallback onSuccessCallback) {
            this.onSuccessCallback = onSuccessCallback;
            return this;
        }

        public Builder withOnFailCallback(OnFailCallback onFailCallback) {
            this.onFailCallback = onFailCallback;
            return this;
        }

        /** Sends the mail in the background; the outcome arrives through the callbacks. */
        public void send() {
            new BackgroundMail(this).send();
        }
    }
}
