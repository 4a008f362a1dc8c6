/*
 * Plain data holder for one promotion: public string fields for its texts, code and link, and
 * boolean flags, with no behavior.
 */
package pelnorel.samsungsocial;

public class Promocion {
	public String id_promocion;
	public String texto;
	public String codigo;
	public String enlace;
	public String texto_legal;
	public boolean premiado;
	public boolean sorteo;
	public boolean superpromocion;
	public String nombre;
	public boolean mostrar_restantes;
	public boolean mostrar_copiar;
	public String num_libre;
	public String fecha_entrega;
}
