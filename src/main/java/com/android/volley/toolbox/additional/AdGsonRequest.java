/*
 * Parses an ad list from a JSON response and compares it with the locally held ads, storing the
 * outcome in the response's suc code before the listener gets it. parseNetworkResponse decodes the
 * body with the charset from the headers, runs processAds, and wraps the result with cache
 * headers; encoding or JSON syntax errors become a ParseError. processAds reads localAds, which
 * setLocalAds supplies. It may rewrite stats, swap in local Ad objects and remove entries from the
 * new list. Resulting codes: 2 means no usable ads, 3 the same ads in a new order, 4 no change, 5
 * all ads new, and 1 is kept for a changed list.
 */
package com.android.volley.toolbox.additional;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.fennelin.locker.data.Ad;
import com.fennelin.locker.data.ResponseAds;
import com.fennelin.locker.util.Logger;
import com.fennelin.locker.util.Utils;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdGsonRequest extends ObjectRequest<ResponseAds>{
    private ArrayList<Ad> localAds;

    public AdGsonRequest(int method, String url, Class<ResponseAds> objectClass, Response.Listener<ResponseAds> listener, Response.ErrorListener errorListener) {
        super(method, url, objectClass, listener, errorListener);
    }

    public AdGsonRequest(String url, Response.Listener<ResponseAds> listener, Response.ErrorListener errorListener) {
        // Defaults to POST and to ResponseAds as the class the body is parsed into.
        this(Method.POST, url, ResponseAds.class, listener, errorListener);
    }

    /**
     * Read by processAds when parseNetworkResponse runs; if it is null or empty, every valid ad
     * counts as new and suc becomes 5.
     */
    public void setLocalAds(ArrayList<Ad> data){
        this.localAds = data;
    }

    @Override
    protected Response<ResponseAds> parseNetworkResponse(NetworkResponse response) {
        Response<ResponseAds> result;
        try{
            String json = new String(response.data,com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));

            ResponseAds ads = gson.fromJson(json, ResponseAds.class);

            processAds(ads);

            result=Response.success(ads,com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        }catch(UnsupportedEncodingException e) {
            result=Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result=Response.error(new ParseError(e));
        }
        return result;
    }

    /**
     * process order change or no change.
     * @param response
     */
    private void processAds(ResponseAds response) {
        Logger.debug("AdGsonRequest", " start suc = %d", response.getSuc());
        // Any suc other than 1, including a missing one, marks the response as having no usable
        // ads and skips all list processing.
        if (response.getSuc() == null || response.getSuc() != 1) {
            response.setSuc(2);
        } else {
            //1.mNewData == null or mNewData is empty
            List<Ad> mNewData = response.getAds();
            if (mNewData == null || mNewData.isEmpty()) {
                response.setSuc(2);
                //2.only update ,order_change , nochange
            } else {
                //1. local ads exist, so compare the new ads with them
                if (localAds != null && !localAds.isEmpty()) {
                    boolean flagChangeAds = false;
                    boolean flagOrderChange = false;
                    for (int i = 0, l = mNewData.size(); i < l; i++) {
                        Ad tad = mNewData.get(i);
                        // Order is the ad's position in the server list, so later checks compare
                        // it with the order stored on the local copy.
                        tad.setOrder(i);

                        int stat = tad.getStat();
                        // Stat 1 means the ad was updated; one that fails isAdDisplayable gets
                        // stat 0 so the removal pass below drops it.
                        if (stat == 1) {
                            flagChangeAds = true;

                            if (!Utils.isAdDisplayable(tad)) {
                                tad.setStat(0);
                                Logger.warn("AdGsonRequest", "ad stat is update but ad is invalid ad = %s", tad);
                            }
                        } else if (2 == stat) {
                            // Stat 2 puts the local Ad object in place of the server one, with its
                            // stat set to 2; for example, a local ad with order 1 that now arrives
                            // at position 0 raises the order flag.
                            Ad lAd = findSameAd(localAds, tad);
                            if (lAd != null) {
                                if (lAd.getOrder() != tad.getOrder()) {
                                    flagOrderChange = true;
                                }
                                lAd.setStat(tad.getStat());

                                mNewData.set(i, lAd);

                            } else {
                                Logger.warn("AdGsonRequest", "Ad stat is keep ,but local list hava no this ad = %s", tad);
                                tad.setStat(0);
                                flagChangeAds = true;
                            }
                        } else {
                            // Any other stat is forced to 0, which counts as a change and gets the
                            // ad removed below.
                            tad.setStat(0);
                            flagChangeAds = true;
                        }

                        // A list length different from the local one always counts as a change,
                        // even when every ad is kept.
                        if (mNewData.size() != localAds.size()) {
                            flagChangeAds = true;
                        }
                    }

                    // suc stays 1 when something changed; only an unchanged set of ads becomes 3
                    // or 4.
                    if (!flagChangeAds) {
                        if (flagOrderChange) {
                            response.setSuc(3);
                        } else {
                            response.setSuc(4);
                        }
                    } else {
                        //drop disabled or deleted ads; updated ads missing locally become added ones
                        Iterator<Ad> iterator = mNewData.iterator();
                        while (iterator.hasNext()) {
                            Ad ad = iterator.next();
                            switch (ad.getStat()) {
                                case 0:
                                case 3: {
                                    iterator.remove();
                                    break;
                                }
                                // Falls through to default; an updated ad with no local ad of the
                                // same id is marked 4, a new ad.
                                case 1: {
                                    Ad xAd = findSameAd(localAds, ad);
                                    if (xAd == null) {
                                        ad.setStat(4);
                                    }
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }
                //2.local ads are empty, so all ad is add.
                else {
                    // Without local ads, every ad gets its position as its order and only ads
                    // passing isImageAd stay; if none stay, suc becomes 2.
                    int i = 0;
                    Iterator<Ad> iterator = mNewData.iterator();
                    while (iterator.hasNext()) {
                        Ad tad = iterator.next();
                        tad.setOrder(i);
                        i++;

                        if (!Utils.isImageAd(tad)) {
                            Logger.warn("AdGsonRequest", "mLocalData is null ,but new ad is invalid ad  = %s", tad);
                            iterator.remove();
                        }
                    }

                    if (mNewData.size() != 0) {
                        response.setSuc(5);
                    } else {
                        Logger.debug("AdGsonRequest", "processResponseAd  all is invalid ");
                        response.setSuc(2);
                    }
                }
            }

        }
    }

    /**
     * Returns the first ad whose id equals cad's id, or null when the list is null, empty or has
     * no match.
     */
    private Ad findSameAd(List<Ad> ads,Ad cad){
        if(ads != null && !ads.isEmpty()){
            for(Ad ad:ads){
                if(ad.getId().equals(cad.getId())) return ad;
            }
        }
        return null;
    }
}
