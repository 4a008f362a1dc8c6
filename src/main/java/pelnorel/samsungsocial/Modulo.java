/*
 * A data record for one module: its ids, type, position, modification date, system id and
 * mandatory flag, plus its submodulos list, which starts empty rather than null.
 */
package pelnorel.samsungsocial;

import java.util.ArrayList;
import java.util.List;

public class Modulo {

    public int id_modulo;
    public int id_tipomodulo;
    public List<Submodulo> submodulos = new ArrayList<>();
    public String posicion;
    public String fecha_modificacion;
    public String id_sistema;
    public boolean mandatory;



}
