/*
 * Plain data holder for one cover entry: device type and logo flag, ids, route, per-platform URLs,
 * colours, header and title text, and its list of Submodulo entries.
 */
package pelnorel.samsungsocial;

import java.util.List;

public class Portada {

	public int			id_tipo_dispositivo;
	public boolean		logo;
	public String		id_modulo;
	public String		ruta;
	public String		url_android;
	public String		url_ios;
	public String		color_titulo;
	public String		id_opinion;
	public String		id_submodulo;
	public String		color_cabecera;
	
	public String		cabecera;
	public String		titulo;
	
	public List<Submodulo>	submodulo;
}
