package pelnorel.samsungsocial;

import java.util.List;

/**
 * Plain field holder; id_interes stays null until set.
 */
public class Categoria {
    int id_categoria;
    String categoria;
    List<Integer> id_interes;
    int posicion;
}
