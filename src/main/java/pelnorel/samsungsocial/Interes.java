/*
 * A plain record of an interest's id, its name and whether the user marked it as a favourite.
 */
package pelnorel.samsungsocial;

public class Interes {

    int id_interes;
    String interes;
    boolean favorita;
}
