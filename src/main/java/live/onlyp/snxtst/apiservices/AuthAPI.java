package live.onlyp.snxtst.apiservices;

/**
 * The "user_info" object of the Xtream login reply. auth is 1 for a known user and pair;
 * status is "Active" while the account runs; exp_date is its end as Unix time text, or null.
 */
public class AuthAPI {

    private int auth;

    private String status;

    private String message;

    private String exp_date;

    public int getAuth() {
        return auth;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getExp_date() {
        return exp_date;
    }
}
