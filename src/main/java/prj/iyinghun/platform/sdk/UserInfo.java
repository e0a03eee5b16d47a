/*
 * Holds the logged-in account in one process-wide instance. The setters fill it in, and the uid
 * and channel uid are read when requests and reports are built.
 */
package prj.iyinghun.platform.sdk;

/**
 * The logged-in account, stored by YH_Common.onLoginRsp: platform uid, channel uid and token.
 */
public class UserInfo {

    private static final UserInfo instance = new UserInfo();

    /**
     * All three fields are null until their setters run.
     */
    private String uid;
    private String cUid;
    private String token;

    public static UserInfo getInstance() {
        return instance;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getcUid() {
        return cUid;
    }

    public void setcUid(String cUid) {
        this.cUid = cUid;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
