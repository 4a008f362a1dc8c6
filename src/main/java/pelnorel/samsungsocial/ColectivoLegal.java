package pelnorel.samsungsocial;

/**
 * Gson target for getLegalColectivo; field names must match the JSON keys.
 */
public class ColectivoLegal {
    String legal; //es el texto legal
    int id_colectivo; //es el identificadordel colectivo
    int id_tipo_dispositivo; //es el identificador del dispositivo al que pertenece el colectivo
}
