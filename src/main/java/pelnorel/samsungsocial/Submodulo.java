/*
 * Plain holder for the fields of one submodule record, with no behaviour of its own; every field
 * is public, so other code fills and reads them directly.
 */
package pelnorel.samsungsocial;

import java.util.List;

//--------------------------------------------------------------------------------------------------
// CLASE SUBMODULO -->  para guardar los campos devueltos en Submodulo
//--------------------------------------------------------------------------------------------------
public class Submodulo
{
  public String titulo;
  public String descripcion;
  public String texto_seg_nivel;
  public String id_sistema;
  public String ruta_eden;
  public String ruta;
  public String ruta_segundo;
  public String ruta_fondo;
  public String url_android;
  public String url_ios;
  public String url_tizen;
  public String fecha_act;
  public String titulo_estadistico; // título presentación en estadisticas
  /**
   * The type id is an int, while id_submodulo and id_sistema are strings.
   */
  public int    id_tipo_submodulo;
  public String id_submodulo;
  public boolean gusta;
  public boolean compartir;
  public boolean visor;
  /**
   * A submodule can list several interest ids, stored as Integer values.
   */
  public List<Integer>  id_interes;
  public String id_opinion;
  public String id_opinion2;
  public String id_promocion;
  public int posicion;
  public String texto_enlace;
}
