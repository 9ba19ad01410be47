/*
 * Fetches the xmltv.php guide for the given credentials and parses it as XML into EpgAPI.
 */
package live.onlyp.snxtst.apiservices;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface XtreamXMLService {

    @GET("xmltv.php")
    Call<EpgAPI> getEpg(@Query("username") String username, @Query("password") String password);
}
