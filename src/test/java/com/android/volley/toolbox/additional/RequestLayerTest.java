/*
 * Checks the volley request classes of this package by feeding canned JSON replies straight into
 * parseNetworkResponse, with no network involved. AdGsonRequest compares the reply with a list of
 * local ads and reports the outcome as a suc code. ObjectRequest turns a reply into a typed object
 * or a ParseError, and builds its body either as raw JSON or as form parameters.
 */
package com.android.volley.toolbox.additional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.fennelin.locker.data.Ad;
import com.fennelin.locker.data.ResponseAds;
import com.fennelin.locker.data.ResponseLogin;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    /**
     * Wraps a JSON string as a response body of UTF-8 bytes.
     */
    private static NetworkResponse reply(String json) {
        return new NetworkResponse(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * JSON for one ad with the given id and stat, and an image URL built from the id.
     */
    private static String ad(String id, int stat) {
        return "{\"id\":\"" + id + "\",\"stat\":" + stat + ",\"limg\":\"http://ads.example/img/" + id + ".png\"}";
    }

    /**
     * Parses a reply holding the given ads against the local list and returns the suc code the
     * request sets.
     */
    private static int suc(ArrayList<Ad> local, String... ads) {
        AdGsonRequest request = new AdGsonRequest("http://api.example/getLockAds.do", null, null);
        request.setLocalAds(local);
        Response<ResponseAds> response = request.parseNetworkResponse(
                reply("{\"suc\":1,\"ads\":[" + String.join(",", ads) + "]}"));
        return response.result.getSuc();
    }

    private static ArrayList<Ad> local(String... ids) {
        ArrayList<Ad> ads = new ArrayList<Ad>();
        for (int i = 0; i < ids.length; i++) {
            // Local ads all carry stat 2, with order equal to their index in the list.
            Ad ad = new Gson().fromJson(ad(ids[i], 2), Ad.class);
            ad.setOrder(i);
            ads.add(ad);
        }
        return ads;
    }

    @Test
    public void adsReplyIsComparedWithTheLocalAds() {
        AdGsonRequest failed = new AdGsonRequest("http://api.example/getLockAds.do", null, null);
        // A server reply with suc 0 comes back as 2, and so does an empty ads array.
        assertEquals(2, (int) failed.parseNetworkResponse(reply("{\"suc\":0}")).result.getSuc());
        assertEquals("nothing usable", 2, suc(local("a"), new String[0]));
        // The codes per case: 5 with no local ads, 4 when ids and order match, 3 when the same ids
        // arrive in another order, 1 when the set of ids differs.
        assertEquals("all new", 5, suc(new ArrayList<Ad>(), ad("a", 1), ad("b", 1)));
        assertEquals("unchanged", 4, suc(local("a", "b"), ad("a", 2), ad("b", 2)));
        assertEquals("order changed", 3, suc(local("a", "b"), ad("b", 2), ad("a", 2)));
        assertEquals("changed", 1, suc(local("a", "b"), ad("a", 2), ad("c", 1)));
    }

    @Test
    public void replyBecomesTheObjectAndABrokenReplyAParseError() {
        ObjectRequest<ResponseLogin> request = new ObjectRequest<ResponseLogin>(1, "http://api.sample.example/userLogin.do",
                ResponseLogin.class, null, null);
        Response<ResponseLogin> ok = request.parseNetworkResponse(reply("{\"result\":0,\"tokenId\":\"t1\",\"user\":{\"userId\":\"u1\"}}"));
        assertEquals("t1", ok.result.getTokenId());
        assertEquals("u1", ok.result.getUser().getUserId());
        // A truncated body gives a ParseError instead of a result.
        Response<ResponseLogin> broken = request.parseNetworkResponse(reply("{\"result\":"));
        assertTrue(broken.error instanceof ParseError);
    }

    @Test
    public void jsonBodyIsSentAsJsonAndFormParamsOtherwise() throws Exception {
        // A JSON string passed to the constructor becomes the body unchanged, with a JSON content
        // type.
        ObjectRequest<ResponseLogin> json = new ObjectRequest<ResponseLogin>(1, "https://adm.locker.example/newuserstat",
                "{\"mid\":\"m\"}", ResponseLogin.class, null, null);
        assertTrue(json.getBodyContentType().startsWith("application/json"));
        assertEquals("{\"mid\":\"m\"}", new String(json.getBody(), StandardCharsets.UTF_8));
        ObjectRequest<ResponseLogin> form = new ObjectRequest<ResponseLogin>(1, "http://api.example/autoLogin.do",
                ResponseLogin.class, null, null) {
            @Override
            protected java.util.Map<String, String> getParams() {
                return java.util.Collections.singletonMap("autoCode", "a b");
            }
        };
        assertTrue(form.getBodyContentType().startsWith("application/x-www-form-urlencoded"));
        // Form parameters are URL-encoded with a space as a plus sign, and each pair is followed
        // by an ampersand.
        assertEquals("autoCode=a+b&", new String(form.getBody(), StandardCharsets.UTF_8));
    }
}
