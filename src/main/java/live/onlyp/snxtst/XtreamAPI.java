/*
 * Wraps an Xtream-style server for one base URL and account, returning categories, channels,
 * movies, series, series details and the programme guide. The constructor builds two Retrofit
 * clients on the same base URL, one decoding JSON through Gson and one decoding XML, and each
 * getter sends the stored username and password through the matching service interface. Each list
 * getter and getEpg runs its call with execute, catches any exception, logs it and falls back to
 * an empty value, so callers get an empty result rather than an error. doAuth is static and builds
 * its own short-lived client to check credentials.
 */
package live.onlyp.snxtst;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import live.onlyp.snxtst.apiservices.AuthAPI;
import live.onlyp.snxtst.apiservices.AuthResponseAPI;
import live.onlyp.snxtst.apiservices.ChannelAPI;
import live.onlyp.snxtst.apiservices.ChannelCategoryAPI;
import live.onlyp.snxtst.apiservices.EpgAPI;
import live.onlyp.snxtst.apiservices.MovieAPI;
import live.onlyp.snxtst.apiservices.MovieCategoryAPI;
import live.onlyp.snxtst.apiservices.SeriesAPI;
import live.onlyp.snxtst.apiservices.SeriesCategoryAPI;
import live.onlyp.snxtst.apiservices.SeriesResponseAPI;
import live.onlyp.snxtst.apiservices.XtreamService;
import live.onlyp.snxtst.apiservices.XtreamXMLService;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Xtream API client that can be built dynamically to any URL.
 * All services are called synchronously, so they must be used inside an AsyncTask
 */
public class XtreamAPI {
    /**
     * Only the EPG goes through the XML client; all other requests use the JSON one.
     */
    Retrofit retrofitJson;
    XtreamService xtreamServiceJson;
    Retrofit retrofitXml;
    XtreamXMLService xtreamServiceXml;

    private String baseURL;
    private String username;
    private String password;

    /**
     * Retrofit needs an absolute HTTP URL ending in a slash here; otherwise baseUrl throws in this
     * constructor, before any request is made.
     */
    public XtreamAPI(String baseURL, String username, String password) {
        this.baseURL = baseURL;
        this.username = username;
        this.password = password;

        //Build a Retrofit instance, with the Xtream service interface, in Json and in XML
        retrofitJson = new Retrofit.Builder()
                .baseUrl(this.baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        xtreamServiceJson = retrofitJson.create(XtreamService.class);

        retrofitXml = new Retrofit.Builder()
                .baseUrl(this.baseURL)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build();
        xtreamServiceXml = retrofitXml.create(XtreamXMLService.class);
    }

    public String getBaseURL() {
        return baseURL;
    }
    /**
     * Changes only the stored string; both Retrofit clients keep the URL given to the constructor.
     */
    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }
    public String getUsername() {
        return username;
    }
    /**
     * The credentials are read on each request, so changing them affects later calls on this
     * instance.
     */
    public void setUsername(String username) {
        this.username = username;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the user info block of the login response. A network failure, a non-success HTTP
     * status (which gives a null body) or a body without user info all yield an empty AuthAPI, so
     * callers must check its fields rather than test for null.
     */
    public static AuthAPI doAuth(String url, String user, String pass) {
        //Build a Retrofit instance, with the Xtream service interface
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        XtreamService xtreamService = retrofit.create(XtreamService.class);
        Call<AuthResponseAPI> call = xtreamService.doAuth(user, pass);

        // This default is overwritten by the call result, or kept when execute throws; either way
        // the null check below decides what is returned.
        AuthResponseAPI authResponse = new AuthResponseAPI();
        try {
            authResponse = call.execute().body();
        } catch (Exception e) {
            Log.e("IPTVsnxtst", "Auth error.", e);
        }
        if(authResponse!=null && authResponse.getUserInfo() != null)
            return authResponse.getUserInfo();

        return new AuthAPI();   //Auth error
    }

    public List<ChannelCategoryAPI> getChannelCategories() {
        Call<List<ChannelCategoryAPI>> call = xtreamServiceJson.getChannelCategories(this.username, this.password);
        List<ChannelCategoryAPI> cats = new ArrayList<ChannelCategoryAPI>();
        try {
            // execute blocks the calling thread; body is null when the server answers with an
            // error status, and the return below turns that into an empty list.
            cats = call.execute().body();
        } catch(Exception e) {
            Log.d("IPTVsnxtst", "Error loading channel categories from server.", e);
        }
        // On any failure a new empty ArrayList comes back, so callers can iterate without null
        // checks.
        return cats != null ? cats : new ArrayList<>();
    }

    public List<ChannelAPI> getChannels() {
        Call<List<ChannelAPI>> call = xtreamServiceJson.getChannels(this.username, this.password);
        List<ChannelAPI> channels = new ArrayList<ChannelAPI>();
        try {
            channels = call.execute().body();
        } catch (Exception e) {
            Log.d("IPTVsnxtst", "Error loading channels from server.", e);
        }
        return channels != null ? channels : new ArrayList<>();
    }

    public List<MovieCategoryAPI> getMovieCategories() {
        Call<List<MovieCategoryAPI>> call = xtreamServiceJson.getMovieCategories(this.username, this.password);
        List<MovieCategoryAPI> cats = new ArrayList<MovieCategoryAPI>();
        try {
            cats = call.execute().body();
        } catch(Exception e) {
            Log.d("IPTVsnxtst", "Error loading movie categories from server.", e);
        }
        return cats != null ? cats : new ArrayList<>();
    }

    public List<MovieAPI> getMovies() {
        Call<List<MovieAPI>> call = xtreamServiceJson.getMovies(this.username, this.password);
        List<MovieAPI> movies = new ArrayList<MovieAPI>();
        try {
            movies = call.execute().body();
        } catch(Exception e) {
            Log.d("IPTVsnxtst", "Error loading movies from server.", e);
        }
        return movies != null ? movies : new ArrayList<>();
    }

    public List<SeriesCategoryAPI> getSeriesCategories() {
        Call<List<SeriesCategoryAPI>> call = xtreamServiceJson.getSeriesCategories(this.username, this.password);
        List<SeriesCategoryAPI> cats = new ArrayList<SeriesCategoryAPI>();
        try {
            cats = call.execute().body();
        } catch(Exception e) {
            Log.d("IPTVsnxtst", "Error loading series categories from server.", e);
        }
        return cats != null ? cats : new ArrayList<>();
    }

    /**
     * Follows the same pattern as the other list getters: an exception or a null body both give an
     * empty list.
     */
    public List<SeriesAPI> getSeries() {
        Call<List<SeriesAPI>> call = xtreamServiceJson.getSeries(this.username, this.password);
        List<SeriesAPI> series = new ArrayList<SeriesAPI>();
        try {
            series = call.execute().body();
        } catch(Exception e) {
            Log.d("IPTVsnxtst", "Error loading series from server.", e);
        }
        return series != null ? series : new ArrayList<>();
    }

    public SeriesResponseAPI getSeriesInfo(int seriesId) {
        // The id is sent as text because the service method takes it as a String.
        Call<SeriesResponseAPI> call = xtreamServiceJson.getSeriesInfo(this.username, this.password, (String.valueOf(seriesId)));
        SeriesResponseAPI seriesResponse = new SeriesResponseAPI();
        try {
            seriesResponse = call.execute().body();
        } catch(Exception e) {
            Log.d("IPTVsnxtst", "Error loading series info from server.", e);
        }
        // Unlike the list getters, the body is returned without a null check: an exception leaves
        // the empty default, but an error status gives null, so callers must handle both cases.
        return seriesResponse;
    }

    public EpgAPI getEpg() {
        // The guide is requested through the XML service, so its response is decoded by SimpleXML
        // instead of Gson.
        Call<EpgAPI> call = xtreamServiceXml.getEpg(this.username, this.password);
        EpgAPI epg = new EpgAPI();
        try {
            epg = call.execute().body();
        } catch(Exception e) {
            Log.d("IPTVsnxtst", "Error loading EPG from server.", e);
        }
        // Both a thrown error and a null body end in an empty EpgAPI.
        return epg != null ? epg : new EpgAPI();
    }
}
