/*
 * Holds one received push message with read and new flags and its local receipt time. The full
 * constructor turns null text fields into empty strings, trims the submodule title and sets
 * tiempo_recepcion to the current time in milliseconds. It keeps id_colectivo and id_opinion2 as
 * given, so they may be null.
 */
package pelnorel.samsungsocial;

import android.util.Log;

import java.util.Calendar;

public class InfoPush {
    String body;
    String title;
    String imagen;
    boolean leido;
    String id_push;
    long tiempo_recepcion;
    String id_colectivo;
    boolean nueva;
    String titulo_submodulo;
    String id_opinion2;


    public InfoPush()
    {
        body="";
        title="";
        leido=false;
        imagen="";
        id_push="";
        // -1 marks that no receipt time was recorded. This constructor leaves titulo_submodulo
        // null.
        tiempo_recepcion=-1;
        id_colectivo="";
        nueva=true;

        id_opinion2=null;
    }


    public InfoPush(String title, String body, String titulo_submodulo, String imagen, String id_push, String id_colectivo, String id_opinion2)
    {
        if (body!=null)
            this.body=body;
        else
            this.body="";

        if (title!=null)
            this.title=title;
        else
            this.title="";

        if (titulo_submodulo!=null)
            this.titulo_submodulo=titulo_submodulo.trim();
        else
            this.titulo_submodulo="";

        if (imagen!=null)
            this.imagen=imagen;
        else
            this.imagen="";

        if (id_push!=null)
            this.id_push=id_push;
        else
            this.id_push="";

        tiempo_recepcion=Calendar.getInstance().getTimeInMillis();
        Log.d("InfoPush", "tiempo_recepcion: " + tiempo_recepcion);

        this.id_colectivo=id_colectivo;
        leido=false;
        nueva=true;
        this.id_opinion2=id_opinion2;
    }
}
