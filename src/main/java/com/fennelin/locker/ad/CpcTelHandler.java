/*
 * Handles a click-charged phone ad: it reports the click by sending the ad's clog URL as a JSON
 * request, then opens the dialer with the ad's gurl as the number. handle() is overridden without
 * calling super, so unlike CpcHandlerBase no browser is opened; the response handling mirrors the
 * base class.
 */
package com.fennelin.locker.ad;

import android.content.Intent;
import android.net.Uri;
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

public class CpcTelHandler extends CpcHandlerBase {

    public CpcTelHandler(Ad ad, LockerService lockerService) {
        super(ad, lockerService);
    }

    @Override
    public void handle() {
        //1. 计费服务器发送计费日志
        String clog = getAd().getClog();
        // The two steps are independent: an empty clog only logs a warning, and the dialer step
        // still runs.
        if (!TextUtils.isEmpty(clog)) {
            JsonObjectRequest cifRequest = new JsonObjectRequest(clog,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing stat or mpay key throws JSONException, which is logged and
                        // skips the reward notification.
                        int status = response.getInt("stat");//CIF状态码
                        int mpay = response.getInt("mpay");//用户应得金额
                        RewardNotifier.notifyRewardStatus(getAd(), getLockerService(), status, mpay);
                    } catch (JSONException e) {
                        Logger.verboseWithThrowable("CPCTelHandler", e, "Json parser error");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.verboseWithThrowable("CPCTelHandler", error, "cif response error");
                }
            });
            getLockerService().sendRequest(cifRequest);
        } else {
            Logger.warn("CPCTelHandler", "clog is empty!  ad = %s", getAd());
        }

        //2.跳转到拨号界面
        {
            String gurl = getAd().getGurl();
            if (!TextUtils.isEmpty(gurl)) {
                // ACTION_DIAL only pre-fills the dialer and places no call; for example gurl 12345
                // becomes the URI tel:12345.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getAd().getGurl()));
                dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getLockerService().startActivity(dialIntent);
            } else {
                // With no number nothing is dialed, but any charge request above has already been
                // sent.
                Logger.warn("CPCTelHandler", " gurl is empty! ad = %s ", getAd());
            }
        }
    }

}
