/*
 * Checks the invite page's four share routes, QR code, WeChat, QQ and Sina, and sharing an ad page
 * from BrowseActivity. The share libraries keep their sent requests in lists read statically here;
 * each check takes the newest entry, and QQ shares record the list size first, since the share
 * arrives later and earlier entries may already be there. The QQ shares must also credit the user,
 * read from the service's login user.
 */
package com.fennelin.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import com.sina.weibo.sdk.api.a.m;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InviteJobsTest {

    @Test
    public void invitationIsSharedThroughQrCodeWxQqAndSina() throws Exception {
        final AppHost host = new AppHost();
        host.registerUser("13866660001", "secret1", null);
        final HomeActivity home = host.login("13866660001", "secret1");
        String code = host.service.getLoginUser().getInvitationCode();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_invite_friends));
        // The invitation page shows a dialog while it loads; the page is ready once the latest
        // dialog is no longer showing.
        host.waitFor("invitation", () -> !ShadowDialog.getLatestDialog().isShowing());

        home.findViewById(R.id.qrcode).performClick();
        host.idle();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable());
        qr.findViewById(R.id.qrcode_close).performClick();
        host.idle();

        home.findViewById(R.id.friend).performClick();
        // The WeChat request is sent on the click itself, so the newest recorded request is read
        // without waiting.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.description.contains(code));

        int qqShares = com.tencent.connect.c.a.sharedParams.size();
        home.findViewById(R.id.qq).performClick();
        host.waitFor("qq share", () -> com.tencent.connect.c.a.sharedParams.size() == qqShares + 1);
        // The QQ share link carries this user's invitation code as its invite parameter.
        assertEquals("http://ads.example/download?invite=" + code,
                com.tencent.connect.c.a.sharedParams.get(qqShares).getString("targetUrl"));
        // The share task's reward lands asynchronously; the amount must reach exactly 120.
        host.waitFor("share task rewarded", () -> host.service.getLoginUser().getAmount() == 120);

        home.findViewById(R.id.sina_wibo).performClick();
        Activity sina = host.follow();
        // The Sina share activity finishes itself as soon as it is launched.
        assertTrue(sina.isFinishing());
        assertTrue(m.sentRequests.get(m.sentRequests.size() - 1).b.a_4.g.contains(code));
    }

    @Test
    public void anAdPageIsSharedWithItsTitleAndLink() throws Exception {
        final AppHost host = new AppHost();
        host.registerUser("13866660002", "secret1", null);
        host.login("13866660002", "secret1");
        android.content.Intent intent = new android.content.Intent(host.app, BrowseActivity.class);
        intent.putExtra("url", "http://ads.example/page/ad2.html");
        intent.putExtra("adTitle", "美食推荐");
        // noShowShare false makes the share menu available on the browse page.
        intent.putExtra("noShowShare", false);
        BrowseActivity browse = host.launch(BrowseActivity.class, intent);

        browse.onOptionsItemSelected(new RoboMenuItem(R.id.content_share));
        host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.friend).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
        assertEquals("美食推荐", req.message.description);
        assertTrue(req.message.mediaObject.webpageUrl.contains("http://ads.example/page/ad2.html"));

        // The share menu is opened again for a fresh dialog before the QQ button is clicked.
        browse.onOptionsItemSelected(new RoboMenuItem(R.id.content_share));
        host.idle();
        int qqShares = com.tencent.connect.c.a.sharedParams.size();
        ShadowDialog.getLatestDialog().findViewById(R.id.qq).performClick();
        host.waitFor("qq share", () -> com.tencent.connect.c.a.sharedParams.size() == qqShares + 1);
        assertEquals("美食推荐", com.tencent.connect.c.a.sharedParams.get(qqShares).getString("summary"));
        // The ad share task's reward must bring the amount to exactly 110.
        host.waitFor("ad share task rewarded", () -> host.service.getLoginUser().getAmount() == 110);
    }
}
