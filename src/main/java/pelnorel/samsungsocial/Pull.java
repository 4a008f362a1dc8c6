/*
 * Plain holder of public strings: an image, texts and one URL per platform.
 */
package pelnorel.samsungsocial;

public class Pull {
	public String id_submodulo;
	public String imagen;
	public String titulo_estadistico;
	public String url_android;
	public String url_ios;
	public String url_tizen;
	public String texto;
}
