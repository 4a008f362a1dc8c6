/*
 * Plain holder for one survey's texts, dates, flags, question counts, conditional survey ids and
 * legal wording; its public fields are filled by other code.
 */
package pelnorel.samsungsocial;

import java.util.ArrayList;
import java.util.List;

public class TuOpinionTotal {
    public String id_opinion;
    public String campanya;
    public String textofinal;
    public String textorealizado;
    public String TerminalId;
    public boolean requiere_dato;
    public int num_encuesta;
    public String fecha_inicio;
    public String fecha_fin;
    public String id_promocion;
    public boolean mandatory;
    public boolean encuesta_multiple;
    public String textofinalpromocion;


    public int numpreguntas1;
    public int numpreguntas2;
    public int numpreguntas3;
    public int numpreguntas4;

    public String id_opinion_condicional1;
    public String id_opinion_condicional2;
    public String id_opinion_condicional3;
    public String id_opinion_condicional4;

    public String id_opinion2;

    public String textosincampanya;
    public String introduccion;
    public String titulo_legal;
    public String legal;

    /**
     * Created empty along with the object, so questions can be added without a null check.
     */
    public List<PreguntaTotal> preguntas=new ArrayList<PreguntaTotal>();




}
