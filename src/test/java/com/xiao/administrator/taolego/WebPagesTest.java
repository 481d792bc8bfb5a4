/*
 * Tests the HTML panel activities. ViewHtmlPanel shows the title and loads the address given in
 * its HtmlTitle and PostUrl extras, closes its loading dialog when the page finishes, and keeps
 * followed links in its own WebView. HtmlJiuKuaiJiu loads a fixed album page and keeps links the
 * same way.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.xiao.administrator.myuseclass.ConfigSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends AppTestBase {
    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.view_html_WebView));
    }

    /** A followed link loads in the same WebView. */
    private static void assertLinksStayInside(Activity a) {
        // Any backend page serves as the link target.
        String link = server.baseUrl() + "aboutUS.php";
        WebView w = a.findViewById(R.id.view_html_WebView);
        // true means the app handles the link itself. The last loaded URL then shows it was loaded
        // in the same view.
        assertTrue(web(a).getWebViewClient().shouldOverrideUrlLoading(w, link));
        assertEquals(link, web(a).getLastLoadedUrl());
    }

    @Test
    public void helpPanelShowsTitleAndLoadsGivenAddress() {
        String url = new ConfigSet().GetHelpCenterUrl();
        ViewHtmlPanel p = start(ViewHtmlPanel.class, extras("HtmlTitle", "帮助中心", "PostUrl", url));
        assertEquals("帮助中心", ((TextView) p.findViewById(R.id.MenuBar_Title)).getText().toString());
        assertEquals(url, web(p).getLastLoadedUrl());
    }

    @Test
    public void panelKeepsLinksInsideAndClosesLoadingWhenPageFinishes() {
        ViewHtmlPanel p = start(ViewHtmlPanel.class, extras("HtmlTitle", "关于我们", "PostUrl", new ConfigSet().GetAboutUsUrl()));
        // The loading dialog is up while the page loads.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        web(p).getWebViewClient().onPageFinished(p.findViewById(R.id.view_html_WebView), web(p).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertLinksStayInside(p);
    }

    @Test
    public void albumPageLoadsItsAlbumAddress() {
        HtmlJiuKuaiJiu h = start(HtmlJiuKuaiJiu.class, null);
        Uri u = Uri.parse(web(h).getLastLoadedUrl());
        // The loaded address is taken apart with Uri so host, path and albumId are checked
        // separately, whatever other query parameters it carries.
        assertEquals("ai.taobao.com", u.getHost());
        assertEquals("/album/detail.htm", u.getPath());
        assertEquals("32102", u.getQueryParameter("albumId"));
        assertLinksStayInside(h);
    }
}
