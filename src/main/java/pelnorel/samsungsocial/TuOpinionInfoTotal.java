/*
 * Mandatory count with campaign names and both kinds of survey id lists together.
 */
package pelnorel.samsungsocial;

import java.util.List;

public class TuOpinionInfoTotal {
    public int n_mandatory;
    List<String> id_opinion;
    List<String> campanya;

    List<String> id_opinion2;
}
