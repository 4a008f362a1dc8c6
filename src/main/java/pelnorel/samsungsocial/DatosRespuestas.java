/*
 * Bundles one opinion item's answers with this device's identifier, set from
 * Utilidades.ObtieneIdentificador at construction; test starts false.
 */
package pelnorel.samsungsocial;

import android.content.Context;

import java.util.List;

public class DatosRespuestas {

    public String TerminalId;
    public int id_opinion2;
    public List<Respuesta> respuestas;
    public boolean test = false;

    DatosRespuestas(Context c, int id_opinion2, List<Respuesta> respuestas){

        this.TerminalId = Utilidades.ObtieneIdentificador(c);
        this.id_opinion2 = id_opinion2;
        this.respuestas = respuestas;

    }

}
