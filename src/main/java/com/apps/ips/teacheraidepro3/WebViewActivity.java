/*
 * Shows a full-screen WebView that renders a small fixed HTML table from an inline string. The
 * string goes to loadData as UTF-8, so no network address is loaded.
 */
package com.apps.ips.teacheraidepro3;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {
public WebView webView;
@Override
public void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);

webView=new WebView(this);
String webviewhtmlcode="<TABLE BORDER = \"1\"><TR><TD><B>First</B></TD><TD>Last</TD></TR>" +
"<TR><TD>Alex</TD><TD>Sample</TD></TR></TABLE>";
webView.loadData(webviewhtmlcode,"text/html; charset=utf-8", "utf-8");
setContentView(webView);
}
}
