package pelnorel.samsungsocial;

/**
 * Data holder for one opinion question with up to four answer texts, a multiple-answer flag and
 * four chosen-answer flags that start false.
 */
public class Pregunta {

	public int		id_opinion_pregunta;
	public String	pregunta;
	public String	respuesta1;
	public String	respuesta2;
	public String	respuesta3;
	public String	respuesta4;
	public boolean	respuestamultiple;
	public boolean res_respuesta1=false;
	public boolean res_respuesta2=false;
	public boolean res_respuesta3=false;
	public boolean res_respuesta4=false;
}
