package pelnorel.samsungsocial;

//--------------------------------------------------------------------------------------------------
// CLASE Token -->  para guardar el token de acceso
//--------------------------------------------------------------------------------------------------
public class Token
{
  String access_token;
  String token_type;
  int expires_in;
}
