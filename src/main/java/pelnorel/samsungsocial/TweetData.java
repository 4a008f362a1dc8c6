/*
 * Holder for one tweet: numeric id, author name and nick, message text, image string and date, all
 * set by the constructor.
 */
package pelnorel.samsungsocial;

import java.util.Date;

class TweetData {

    long id;
    String autor;
    String nick_autor;
    String mensaje;
    String imagen;
    Date fecha;

    TweetData(long id, String autor, String nick_autor, String mensaje, String imagen, Date fecha){


        this.id=id;
        this.autor=autor;
        this.nick_autor=nick_autor;
        this.mensaje=mensaje;
        this.imagen=imagen;
        this.fecha=fecha;

    }
}
