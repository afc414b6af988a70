/*
 * Stand-in for the DSBridge library's web view on the system engine (not the vendor's code): an
 * android.webkit.WebView with JavaScript on and the JsBridge channel exposed to the page as
 * "_dsbridge". getSentCalls lists the messages callHandler sent to the page.
 */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.talbeto.common.view.HddWebView;

import java.util.List;

public class DWebView extends WebView implements HddWebView {
    private final JsBridge bridge = new JsBridge(s -> evaluateJavascript(s, null));

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(bridge, "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        bridge.add(object, namespace);
    }

    @Override
    public void callHandler(String method, Object[] args) {
        bridge.send(method, args);
    }

    public List<String> getSentCalls() {
        return bridge.getSent();
    }
}
