/*
 * Stand-in for the DSBridge library's message channel (not the vendor's code), shared by both
 * bridge web views. The web view exposes it to the page as "_dsbridge". Page -> native:
 * call("[namespace.]method", "{\"data\":arg,\"_dscbstub\":\"cbName\"}") finds the
 * @JavascriptInterface method of that name on the added object and invokes it as method(arg) or
 * method(arg, handler); the handler's result runs window.cbName(result) in the page, and call
 * returns {"code":0,"data":returned value} ({"code":-1} when nothing matched or it threw).
 * Native -> page: send runs window._handleMessageFromNative({"method":..,"data":[args]}) on the
 * main thread and keeps each message in the list getSent returns.
 */
package wendu.dsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class JsBridge {
    private final Map<String, Object> objects = new HashMap<>();
    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Consumer<String> eval;

    public JsBridge(Consumer<String> eval) {
        this.eval = eval;
    }

    public void add(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    @JavascriptInterface
    public String call(String method, String args) {
        int dot = method.lastIndexOf('.');
        Object target = objects.get(dot < 0 ? "" : method.substring(0, dot));
        String name = method.substring(dot + 1);
        JSONObject in = JSON.parseObject(args == null || args.isEmpty() ? "{}" : args);
        String cb = in.getString("_dscbstub");
        JSONObject out = new JSONObject();
        out.put("code", -1);
        if (target == null)
            return out.toJSONString();
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name) || !m.isAnnotationPresent(JavascriptInterface.class))
                continue;
            try {
                Object ret = m.getParameterTypes().length == 2
                        ? m.invoke(target, in.get("data"), (CompletionHandler<Object>) v -> {
                            if (cb != null)
                                run("window." + cb + "(" + JSON.toJSONString(v) + ")");
                        })
                        : m.invoke(target, in.get("data"));
                out.put("code", 0);
                out.put("data", ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        return out.toJSONString();
    }

    public void send(String method, Object[] args) {
        JSONObject msg = new JSONObject();
        msg.put("method", method);
        msg.put("data", args == null ? new Object[0] : args);
        String s = msg.toJSONString();
        sent.add(s);
        run("window._handleMessageFromNative(" + s + ")");
    }

    public List<String> getSent() {
        return sent;
    }

    private void run(String script) {
        if (Looper.myLooper() == Looper.getMainLooper())
            eval.accept(script);
        else
            main.post(() -> eval.accept(script));
    }
}
