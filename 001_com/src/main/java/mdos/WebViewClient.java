/*
 * Turns navigations to mdb: URLs into calls to native exec. The URL host is a queue id, the path
 * plus query is a service id, and the headers and body must already be stored under that id by
 * setQItem. A request whose headers hold X-MDOS-Async runs on a single background thread; any
 * other runs on the calling thread. Replies flow back through localQ, where getReply blocks until
 * one arrives, and execJS runs script on the main thread.
 */
package mdos;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.mediabrix.android.service.impl.Loggy;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewClient extends android.webkit.WebViewClient {

    static public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so async exec calls run one at a time in submission order.
     */
    static public final ExecutorService bgQ = Executors.newSingleThreadExecutor();

    public Map<String, List<String>> localQ;
    public Map<String, Condition> localQCond;

    public Lock localQLock;
    
    /**
     * Pending requests, each a two-item list of headers then body, keyed by queue id and guarded
     * by jsQLock.
     */
    public Map<String, List<String>> jsQ;
    public Lock jsQLock;
    private String clid;

    public WebViewClient() {

        super();

        this.localQ = new HashMap<String, List<String>>();
        this.localQCond = new HashMap<String, Condition>();
        this.localQLock = new ReentrantLock();
        this.jsQ = new HashMap<String, List<String>>();
        this.jsQLock = new ReentrantLock();

    }

    public native void cleanup();

    /**
     * Posts the script to the main thread and returns at once; a failure to load is logged, not
     * thrown.
     */
    public void execJS(final WebView view, final String jsSource) {

        uiHandler.post(new Runnable() {

			@Override
			public void run() {
			      try {
			    	  view.loadUrl("javascript:" + jsSource);
			      } catch (java.lang.Exception e) {
			    	  Loggy.activity("problem encountered attempting to laod javascript in webview.  javascript:" + jsSource,e);
			      }
			}
		});

    }

    public List<String> getReply(String qId) {
      List<String> r;
      localQLock.lock();
      r = localQ.remove(qId);
      if (r == null) {
    	  // A fresh condition is registered under the id before waiting. awaitUninterruptibly
    	  // releases localQLock while waiting so a producer can store the reply, and the map is
    	  // read again after waking.
    	  Condition cond = localQLock.newCondition();
    	  localQCond.put(qId, cond);
    	  cond.awaitUninterruptibly();
    	  r = localQ.remove(qId); 
      }
      localQLock.unlock();
      return r;
    }

    public void setQItem(String qId, String jsonHeaders, String body) {
      List<String> item;
      item = new ArrayList<String>();
      item.add(jsonHeaders);
      item.add(body);

      jsQLock.lock();
      jsQ.put(qId, item);
      jsQLock.unlock();
    }

  private native void exec(final WebView view, 
                           final String _qId,
                           final String _svcid,
                           final String _headers,
                           final String _data
		                   );

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {

      URI uri;
      try {
         uri = new URI(url);
      } catch (URISyntaxException e) {
         return false;
      }

      String scheme = uri.getScheme();
      if ((scheme != null) && (scheme.equals("mdb"))) {

         final String _qId = uri.getHost();

         String path = uri.getPath();
         final String query = uri.getQuery();

         Boolean b = false;

         final List<String> x;
         jsQLock.lock();
         x = jsQ.remove(_qId);
         jsQLock.unlock();

         // An id with no stored request still returns true, so the navigation is swallowed and
         // nothing runs.
         if (x == null) {
      	 return true;
         } else {

      	final String _headers = x.get(0);
      	final String _data = x.get(1);

      	    JSONObject json = null;
            try {
               json = new JSONObject(_headers);
            } catch (JSONException e) {
               json = null;
            }

            if (json != null) {
               // Only the presence of the header matters, not its value, and headers that are not
               // valid JSON run synchronously.
               b = json.has("X-MDOS-Async");
            }

      	    if (query != null) {
      		path = path.concat("?").concat(query);
      	    }

      	    final String _svcid = path;

      	    if (b) {
      		bgQ.submit(new Runnable() {
      		    public void run() {
      			exec(view, _qId, _svcid, _headers, _data);
      		    }
      		});
      	    } else {
      		exec(view, _qId, _svcid, _headers, _data);
      	    }

         }
         
      } else {
         return false;
      }

         // Returning true stops the WebView from loading the mdb URL itself.
         return true;

    }
}
