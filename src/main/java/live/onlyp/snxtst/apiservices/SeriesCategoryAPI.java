package live.onlyp.snxtst.apiservices;

/**
 * One entry of get_series_categories. Field names are the JSON keys.
 */
public class SeriesCategoryAPI {

    private String category_id;

    private String category_name;

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }
}
