/*
 * A plain record of a device type id, legal version, legal text and contact text.
 */
package pelnorel.samsungsocial;

public class Legal {
    int id_tipo_dispositivo;
    String version_legal;
    String legal;
    String contactanos;

}
