/*
 * Mandatory count plus parallel second-kind id_opinion2 and campaign lists, index-aligned.
 */
package pelnorel.samsungsocial;

import java.util.List;

public class TuOpinionInfo2 {
    public int n_mandatory;
    List<String> id_opinion2;
    List<String> campanya;
}
