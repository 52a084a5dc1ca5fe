/*
 * Builds a certifications response from a server JSON reply. fromJson copies status and message,
 * then turns each entry of data.certifications into a CertificateInfo and stores the whole list.
 * The response is marked unsuccessful here and is returned even when parsing stops partway.
 */
package app.course.list;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.utils.AppUtils;

public class CertificationsResponse extends core.schoox.utils.ApiResponse{

    /**
     * Stays null unless the reply carries a data object that holds a certifications array.
     */
    private ArrayList certifications;

    //Getters
    public ArrayList getCertifications(){
        return this.certifications;
    }


    //Parser
    public static CertificationsResponse fromJson(JSONObject jsonResponse) {
        // A null reply gives null rather than an empty response.
        if (jsonResponse == null) return null;

        CertificationsResponse response = new CertificationsResponse();
        // Nothing in this parser sets success to true, so callers get false from this method.
        response.setSuccess(false);
        try {
            response.setStatus(jsonResponse.optInt("status", 0));
            response.setMessage(jsonResponse.optString("message", ""));

            // has() and the non-null checks make sure that a missing data key, or data that is not
            // an object, skips the list without throwing.
            if (jsonResponse.has("data") && jsonResponse.optJSONObject("data") != null) {
                JSONObject data = jsonResponse.optJSONObject("data");
                if (data.has("certifications") && data.optJSONArray("certifications") != null) {
                    JSONArray dataArray = data.optJSONArray("certifications");
                    ArrayList arrayList = new ArrayList<>();
                    for (int i=0; i<dataArray.length();i++){
                        // getJSONObject throws when an entry is not an object. The list is then
                        // never assigned, because the set call comes after the loop.
                        arrayList.add(CertificateInfo.fromJson(dataArray.getJSONObject(i)));
                    }
                    response.setCertifications(arrayList);
                }
            }
        } catch (Exception e) {
            // On failure the response is still returned, with whatever status and message were
            // already read.
            AppUtils.logException(e);
        }

        return response;
    }


    //Setters
    public void setCertifications(ArrayList certifications) {
        this.certifications = certifications;
    }
}
