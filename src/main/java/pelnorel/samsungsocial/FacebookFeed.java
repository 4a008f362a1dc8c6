/*
 * A plain holder for one feed post: title, link, like count, post id, image URL and date string,
 * all set once by the constructor.
 */
package pelnorel.samsungsocial;

class FacebookFeed  {

    String titulo;
    String enlace;
    int megusta;
    String idpost;
    String urlimagen;
    String fecha;



    FacebookFeed(String titulo, String enlace, int megusta, String idpost, String urlimagen, String fecha) {
        this.titulo = titulo;
        this.enlace = enlace;
        this.megusta = megusta;
        this.idpost=idpost;
        this.urlimagen=urlimagen;
        this.fecha=fecha;
    }
}
