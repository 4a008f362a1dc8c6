/*
 * Plain data holder: color id, color, start and end colors.
 */
package pelnorel.samsungsocial;

public class DatosColor {

    int id_color;
    String color;
    String color_inicio;
    String color_fin;
}
