/*
 * Gson reads the JSON object under the key user_info into the single AuthAPI field of this
 * wrapper.
 */
package live.onlyp.snxtst.apiservices;

import com.google.gson.annotations.SerializedName;

public class AuthResponseAPI {

    @SerializedName("user_info")
    AuthAPI userInfo;

    public AuthAPI getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(AuthAPI userInfo) {
        this.userInfo = userInfo;
    }
}
