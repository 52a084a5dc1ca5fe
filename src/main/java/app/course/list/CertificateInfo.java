/*
 * Holds one certificate record read from JSON. It keeps a link, the certification time as the raw
 * string it arrived as, a numeric id and an expiry flag, all filled through setters by the static
 * factory.
 */
package app.course.list;

import java.io.Serializable;

import org.json.JSONObject;

public class CertificateInfo implements Serializable {
    private String url;
    private String certificationTimeUTC;
    private int id;
    private boolean expired;

    public CertificateInfo() {

    }

    public String getCertificationTimeUTC() {
        return certificationTimeUTC;
    }

    public String getUrl() {
        return url;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setCertificationTimeUTC(String certificationTimeUTC) {
        this.certificationTimeUTC = certificationTimeUTC;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Missing keys never cause an exception or a null result; each absent field falls back to an
     * empty string, 0 or false. For example, a certificate sent without an id reads as id 0.
     */
    public static CertificateInfo fromJson(JSONObject object) {
        CertificateInfo cert = new CertificateInfo();
        cert.setUrl(object.optString("url", ""));
        cert.setCertificationTimeUTC(object.optString("certificationTimeUTC", ""));
        cert.setId(object.optInt("id", 0));
        cert.setExpired(object.optBoolean("expired", false));

        return cert;
    }
}
