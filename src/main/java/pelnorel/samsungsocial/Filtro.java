/*
 * A plain record pairing a filter id, its type id and the filter text.
 */
package pelnorel.samsungsocial;

public class Filtro {

    int id_filtro;
    int id_tipo_filtro;
    String filtro;

}
