/*
 * Plain data holder for one survey: its questions, intro, legal, closing and already-done texts,
 * and its campaign, promotion and opinion ids. It can also hold up to four conditional follow-up
 * survey ids, each paired with a question count.
 */
package pelnorel.samsungsocial;

import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------------------------------------------
// CLASE TuOpinion -- clase para las encuestas
//--------------------------------------------------------------------------------------------------
public class TuOpinion
{
  /**
   * Starts as an empty list, so it is never null unless it is replaced; questions can be added to
   * it right away.
   */
  public List<Pregunta> preguntas = new ArrayList<>();
  public String introduccion;
  public String legal;
  public String titulo_legal;
  public String textofinal;
  public String textofinalpromocion;
  public String textorealizado;
  public String textosincampanya;
  public int    num_encuesta;
  public String campanya;
  public String id_promocion;
  public String id_opinion;
  public boolean  encuesta_multiple;
  public String id_opinion_condicional1;
  public String id_opinion_condicional2;
  public String id_opinion_condicional3;
  public String id_opinion_condicional4;
  public int    numpreguntas1;
  public int    numpreguntas2;
  public int    numpreguntas3;
  public int    numpreguntas4;
  public String fecha_inicio;
  public String fecha_fin;
}
