/*
 * Handles a click-charged ad by first doing the default browser launch on the ad's gurl, then
 * sending the ad's charge-log URL (clog) as a JSON request through the locker service. The
 * response's stat and mpay integers are passed to RewardNotifier; a malformed response or network
 * error is only logged.
 */
package com.fennelin.locker.ad;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fennelin.locker.data.Ad;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.Logger;
import com.fennelin.locker.util.RewardNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class CpcHandlerBase extends DefaultHandler {

    public CpcHandlerBase(Ad ad, LockerService lockerService) {
        super(ad, lockerService);
    }

    @Override
    public void handle() {
        // The browser opens first and independently, so it is shown even when clog is empty or the
        // request later fails.
        super.handle();
        String clog = getAd().getClog();
        if (!TextUtils.isEmpty(clog)) {
            // With a null body, Volley's JsonObjectRequest sends a GET to the clog URL.
            JsonObjectRequest cifRequest = new JsonObjectRequest(clog, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing or non-numeric stat or mpay makes getInt throw, so no reward
                        // notification is made.
                        int status = response.getInt("stat");//CIF状态码
                        int mpay = response.getInt("mpay");//用户应得金额
                        RewardNotifier.notifyRewardStatus(getAd(), getLockerService(), status, mpay);
                    } catch (JSONException e) {
                        Logger.verboseWithThrowable("CPCHandlerBase", e, "Json parser error");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.verboseWithThrowable("CPCHandlerBase", error, "cif response error");
                }
            });
            getLockerService().sendRequest(cifRequest);

        } else {
            // An empty clog skips the charge report entirely.
            Logger.warn("CPCHandlerBase", "clog is empty! ad = %s", getAd());
        }
    }

}
