/*
 * Mandatory count plus parallel first-kind survey id and campaign lists, index-aligned.
 */
package pelnorel.samsungsocial;

import java.util.List;

public class TuOpinionInfo {

    public int n_mandatory;
    List<String> id_opinion;
    List<String> campanya;

    public TuOpinionInfo() {

    }
}
