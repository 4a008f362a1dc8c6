/*
 * Holds one question's answers: its id, up to eight answer strings and a free-text answer; limpia
 * nulls every answer but keeps the id.
 */
package pelnorel.samsungsocial;

public class Respuesta {
    public int Id_opinion2_pregunta;
    public String Respuesta1;
    public String Respuesta2;
    public String Respuesta3;
    public String Respuesta4;
    public String Respuesta5;
    public String Respuesta6;
    public String Respuesta7;
    public String Respuesta8;
    public String Respuestalibre;
     public void limpia()
    {
        Respuesta1=null;
        Respuesta2=null;
        Respuesta3=null;
        Respuesta4=null;
        Respuesta5=null;
        Respuesta6=null;
        Respuesta7=null;
        Respuesta8=null;
        Respuestalibre=null;
    }
}
