package pelnorel.samsungsocial;

/**
 * Data holder for one question with up to eight answer texts, each paired with an integer id in
 * Id_opinion2_preg_respN, plus a free-answer id and flags for multiple, first, free, scale and
 * free-only answering.
 */
public class Pregunta2 {

	public int 		Id_opinion2_pregunta;
	public String	Pregunta;
	public String 	Respuesta1,Respuesta2,Respuesta3,Respuesta4;
	public String 	Respuesta5,Respuesta6,Respuesta7,Respuesta8;
	public int 		Id_opinion2_preg_resp1,Id_opinion2_preg_resp2,Id_opinion2_preg_resp3,Id_opinion2_preg_resp4;
	public int 		Id_opinion2_preg_resp5,Id_opinion2_preg_resp6,Id_opinion2_preg_resp7,Id_opinion2_preg_resp8;
	public boolean	respuestamultiple;	
	public boolean 	primera;
	public int 		Id_opinion2_preg_resplibre;
	public boolean  respuestalibre;
	public boolean  mostrarescala;
	public boolean  sololibre;
	
}
