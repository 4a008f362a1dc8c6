package pelnorel.samsungsocial;

/**
 * Carries the fields of both Pregunta2 and Pregunta in one object: the capitalised eight-answer
 * group, where the answer ids and the free-answer id are Strings rather than ints, and the
 * lower-case four-answer group.
 */
public class PreguntaTotal {

	public int 		Id_opinion2_pregunta;
	public String	Pregunta;
	public String 	Respuesta1,Respuesta2,Respuesta3,Respuesta4;
	public String 	Respuesta5,Respuesta6,Respuesta7,Respuesta8;
	public String 	Id_opinion2_preg_resp1,Id_opinion2_preg_resp2,Id_opinion2_preg_resp3,Id_opinion2_preg_resp4;
	public String 	Id_opinion2_preg_resp5,Id_opinion2_preg_resp6,Id_opinion2_preg_resp7,Id_opinion2_preg_resp8;
	public String 	Id_opinion2_preg_resplibre;
	public boolean  respuestalibre;
	public boolean	respuestamultiple;
	public boolean 	primera;

	/**
	 * From here on the fields mirror Pregunta's, including its four chosen flags that default to
	 * false, and end with Pregunta2's scale and free-only flags.
	 */
	public int		id_opinion_pregunta;
	public String	pregunta;
	public String	respuesta1;
	public String	respuesta2;
	public String	respuesta3;
	public String	respuesta4;
	public boolean res_respuesta1=false;
	public boolean res_respuesta2=false;
	public boolean res_respuesta3=false;
	public boolean res_respuesta4=false;	
	public boolean  mostrarescala;
	public boolean  sololibre;
}
