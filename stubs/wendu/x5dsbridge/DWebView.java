/*
 * Stand-in for the DSBridge library's web view on the X5 engine (not the vendor's code): the X5
 * WebView stand-in with JavaScript on and the same JsBridge channel exposed as "_dsbridge".
 * getSentCalls lists the messages callHandler sent to the page.
 */
package wendu.x5dsbridge;

import android.content.Context;
import android.util.AttributeSet;

import com.talbeto.common.view.HddWebView;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

import wendu.dsbridge.JsBridge;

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
