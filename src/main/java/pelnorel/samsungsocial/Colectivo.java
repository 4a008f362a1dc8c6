package pelnorel.samsungsocial;

/**
 * Plain field holder; colours and texts are kept as unparsed strings.
 */
public class Colectivo {
    int id_colectivo;
    boolean test;
    String llave;
    String color;
    String color_inicio;
    String color_fin;
    String colectivo;
    String descripcion;
    String logo;
    String legal;
    String terminalid;
}
