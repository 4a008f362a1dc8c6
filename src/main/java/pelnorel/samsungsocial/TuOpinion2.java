/*
 * Plain data holder for a second survey type. It holds Pregunta2 questions, the same kinds of
 * texts and ids as TuOpinion, plus the requiere_dato and mandatory flags and a terminal id.
 */
package pelnorel.samsungsocial;

import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------------------------------------------
// CLASE TuOpinion2 -->  para las encuestas
//--------------------------------------------------------------------------------------------------
public class TuOpinion2
{
  /**
   * Starts as an empty list, so questions can be added to it without creating one first.
   */
  public List<Pregunta2> preguntas = new ArrayList<>();
  public String introduccion;
  public String legal;
  public String titulo_legal;
  public String textofinal;
  public String textofinalpromocion;
  public String textorealizado;
  public String textosincampanya;
  public String campanya;
  public String id_promocion;
  public String id_opinion2;
  public String fecha_inicio;
  public String fecha_fin;
  public boolean requiere_dato;
  public boolean mandatory;
  public String TerminalId;
}
