// Stand-in for the web app of the web-view rewards SDK (com.garmeza): its page, script and the view HTML/CSS its native renderer asks for.
package stubs.webapp;

import java.util.Locale;

/**
 * The script defines, as synchronous globals, the functions the native side calls by name through
 * evaluateJavascript (init, getAPISetting, achievementReached, getViewHTML, getViewCSS,
 * getCSSElements, getGarmezaButtonHtml, getGarmezaButtonCSS, openPage, registerUser,
 * getSessionTokens, sendUserActivity, setLocation, getUserAchievements). It answers the native side
 * with {"function": name, "args": [...]} through AndroidInterface.JSResponse, or by loading
 * https://garmeza-bridge/<url-encoded JSON>. Points, achievements and rewards come from the
 * rewards API (config.js names its base), with the headers the native SDK sends.
 */
final class WebAppFiles {

    private WebAppFiles() {
    }

    static final String INDEX_HTML =
            "<!DOCTYPE html>\n" +
            "<html><head><meta charset=\"utf-8\">\n" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
            "<title>Rewards</title>\n" +
            "<style>body{font-family:sans-serif;margin:0;padding:12px} #page{display:none}" +
            " img{width:32px;height:32px;vertical-align:middle} li{margin:6px 0}</style>\n" +
            "<script src=\"config.js\"></script>\n" +
            "<script src=\"garmeza.js\"></script>\n" +
            "</head><body><div id=\"page\">\n" +
            "<button onclick=\"closePage()\">Close</button>\n" +
            "<h1 id=\"points\"></h1>\n" +
            "<h2>Rewards</h2>\n" +
            "<input id=\"email\" type=\"email\" placeholder=\"Your e-mail address\">\n" +
            "<ul id=\"rewards\"></ul>\n" +
            "<p id=\"message\"></p>\n" +
            "<h2>Achievements</h2>\n" +
            "<ul id=\"achievements\"></ul>\n" +
            "</div></body></html>\n";

    /** Filled by the script: {{title}}, {{text}}. A tap runs showRewards({}). */
    static final String NOTIFICATION_HTML =
            "<body><div id=\"icon\"></div><div id=\"message\" onClick=\"showRewards\">" +
            "<p class=\"title\">{{title}}</p><p class=\"text\">{{text}}</p></div></body>\n";

    /** Filled by the script: {{total}}. */
    static final String BUTTON_HTML =
            "<body><div id=\"button\" onClick=\"showRewards\"><p class=\"label\">{{total}} points</p></div></body>\n";

    /**
     * The notification window: across the top (or the bottom for location "bottom"), narrower in
     * landscape, the icon at the left and the message beside it (the native renderer lays divs out
     * as left floats in document order). The window (body) slides in from its edge, stays and
     * slides back out over four seconds. The renderer moves the window by each keyframe's
     * translate (the first at once, the others over the span to the next keyframe) and closes it
     * when the body's animation ends.
     */
    static String notificationCss(String orientation, String location) {
        boolean landscape = "landscape".equalsIgnoreCase(orientation);
        boolean bottom = "bottom".equalsIgnoreCase(location);
        int out = bottom ? 88 : -88;
        return String.format(Locale.ROOT, "<style>\n"
                + "body { width: %d%%; height: 72px; left: %d%%; %s: 16px; background-color: #222222; opacity: 0.92;"
                + " -webkit-animation: garmeza-slide 4s linear 0s 1; }\n"
                + "#icon { width: 72px; height: 72px; padding: 8px; background-image: url(images/icon.png); }\n"
                + "#message { width: 70%%; height: 72px; padding: 8px; }\n"
                + "p.title { font-size: 16px; font-weight: bold; color: #ffffff; text-align: left; }\n"
                + "p.text { font-size: 13px; color: #dddddd; text-align: left; }\n"
                + "@-webkit-keyframes garmeza-slide { 0%% { -webkit-transform: translateY(%dpx); }"
                + " 2%% { -webkit-transform: translateY(%dpx); } 10%% { } 90%% { -webkit-transform: translateY(%dpx); }"
                + " 100%% { } }\n"
                + "</style>\n", landscape ? 60 : 90, landscape ? 20 : 5, bottom ? "bottom" : "top", out, -out, out);
    }

    /** The rewards button: a round badge at the right, at the bottom unless location is "top". */
    static String buttonCss(String location) {
        String edge = "top".equalsIgnoreCase(location) ? "top" : "bottom";
        return String.format(Locale.ROOT, "<style>\n"
                + "body { width: 64px; height: 64px; right: 16px; %s: 16px; }\n"
                + "#button { width: 64px; height: 64px; border-radius: 32px; background-color: #222222;"
                + " background-image: url(images/button.png); }\n"
                + "p.label { top: 22px; left: 0px; width: 64px; font-size: 11px; color: #ffffff; text-align: center; }\n"
                + "</style>\n", edge);
    }

    static final String SCRIPT =
            "// Web app of the web-view rewards SDK: the functions the native side calls by name, backed by the rewards API.\n" +
            "var G = { appKey: null, query: null, apiToken: null, userToken: null, settings: {},\n" +
            "  achievements: null, lastReached: null };\n" +
            "\n" +
            "// JS -> native: {\"function\": name, \"args\": [...]}\n" +
            "function callNative(name, args) {\n" +
            "  var msg = JSON.stringify({ \"function\": name, \"args\": args || [] });\n" +
            "  if (window.AndroidInterface && window.AndroidInterface.JSResponse) {\n" +
            "    window.AndroidInterface.JSResponse(msg);\n" +
            "  } else {\n" +
            "    window.location.href = \"https://garmeza-bridge/\" + encodeURIComponent(msg);\n" +
            "  }\n" +
            "}\n" +
            "\n" +
            "function log(msg) { callNative(\"log\", [String(msg)]); }\n" +
            "\n" +
            "function keep(name, value) {\n" +
            "  try {\n" +
            "    if (value == null) { localStorage.removeItem(\"garmeza.\" + G.appKey + \".\" + name); }\n" +
            "    else { localStorage.setItem(\"garmeza.\" + G.appKey + \".\" + name, value); }\n" +
            "  } catch (e) { log(\"localStorage: \" + e); }\n" +
            "}\n" +
            "\n" +
            "function kept(name) {\n" +
            "  try { return localStorage.getItem(\"garmeza.\" + G.appKey + \".\" + name); } catch (e) { return null; }\n" +
            "}\n" +
            "\n" +
            "function queryString(params) {\n" +
            "  var parts = [];\n" +
            "  for (var k in params) {\n" +
            "    if (params[k] != null) { parts.push(encodeURIComponent(k) + \"=\" + encodeURIComponent(String(params[k]))); }\n" +
            "  }\n" +
            "  return parts.length ? \"?\" + parts.join(\"&\") : \"\";\n" +
            "}\n" +
            "\n" +
            "// XHR to the rewards API with the same headers the native SDK sends; done(status, json)\n" +
            "function api(method, path, params, body, done) {\n" +
            "  var xhr = new XMLHttpRequest();\n" +
            "  xhr.open(method, GARMEZA_API_BASE + path + queryString(params || {}), true);\n" +
            "  xhr.setRequestHeader(\"X-Garmeza-App-Secret\", G.appKey);\n" +
            "  if (G.apiToken) { xhr.setRequestHeader(\"X-Garmeza-API-Session-Token\", G.apiToken); }\n" +
            "  if (G.userToken) { xhr.setRequestHeader(\"X-Garmeza-User-Session-Token\", G.userToken); }\n" +
            "  if (body) { xhr.setRequestHeader(\"Content-Type\", \"application/json\"); }\n" +
            "  xhr.onload = function () {\n" +
            "    var data = null;\n" +
            "    try { data = JSON.parse(xhr.responseText); } catch (e) { data = null; }\n" +
            "    done(xhr.status, data);\n" +
            "  };\n" +
            "  xhr.onerror = function () { done(0, null); };\n" +
            "  xhr.send(body ? JSON.stringify(body) : null);\n" +
            "}\n" +
            "\n" +
            "// a view file of this web app, read at once because the native side wants the value returned\n" +
            "function view(path) {\n" +
            "  var xhr = new XMLHttpRequest();\n" +
            "  xhr.open(\"GET\", path, false);\n" +
            "  xhr.send(null);\n" +
            "  return xhr.status == 200 ? xhr.responseText : \"\";\n" +
            "}\n" +
            "\n" +
            "function fill(template, values) {\n" +
            "  return template.replace(/\\{\\{(\\w+)\\}\\}/g, function (m, key) {\n" +
            "    return String(values[key] == null ? \"\" : values[key]).replace(/&/g, \"&amp;\").replace(/</g, \"&lt;\");\n" +
            "  });\n" +
            "}\n" +
            "\n" +
            "// ---- handshake ----\n" +
            "\n" +
            "function init(device) {\n" +
            "  if (!device || !device.appKey) { return false; }\n" +
            "  G.appKey = device.appKey;\n" +
            "  G.query = { sdk_version: device.nativeSDKVersion, platform: device.platform, device: device.device,\n" +
            "    firmware: device.firmware, language: device.language, country: device.country };\n" +
            "  G.apiToken = kept(\"apiToken\");\n" +
            "  G.userToken = kept(\"userToken\");\n" +
            "  startSession(device.location, function (ok) { callNative(\"initialized\", [ok]); });\n" +
            "  return true;\n" +
            "}\n" +
            "\n" +
            "function startSession(location, done) {\n" +
            "  withToken(\"POST\", \"session\", G.query, \"apiToken\", \"X-Garmeza-API-Session-Token\", done, function () {\n" +
            "    api(\"GET\", \"settings\", G.query, null, function (status, data) {\n" +
            "      if (status != 200 || !data || !data.settings) { return done(false); }\n" +
            "      G.settings = data.settings;\n" +
            "      withToken(\"POST\", \"user/session/guest\", null, \"userToken\", \"X-Garmeza-User-Session-Token\", done, function () {\n" +
            "        if (location && location != \"-1.0,-1.0\") { setLocation({ location: location }); }\n" +
            "        api(\"GET\", \"app\", null, null, function (status, app) {\n" +
            "          if (status == 200 && app && /^(portrait|landscape|automatic)$/.test(app.orientation)) {\n" +
            "            callNative(\"setRenderingMode\", [app.orientation]);\n" +
            "          }\n" +
            "          refreshAchievements(function () { done(true); });\n" +
            "        });\n" +
            "      });\n" +
            "    });\n" +
            "  });\n" +
            "}\n" +
            "\n" +
            "// uses the kept token, or asks the API for one\n" +
            "function withToken(method, path, params, name, field, done, next) {\n" +
            "  if (G[name]) { return next(); }\n" +
            "  api(method, path, params, null, function (status, data) {\n" +
            "    if (status != 200 || !data || !data[field]) { return done(false); }\n" +
            "    G[name] = data[field];\n" +
            "    keep(name, G[name]);\n" +
            "    next();\n" +
            "  });\n" +
            "}\n" +
            "\n" +
            "function getAPISetting(name) {\n" +
            "  return String(G.settings[name]);\n" +
            "}\n" +
            "\n" +
            "function getSessionTokens(args) {\n" +
            "  if (!G.apiToken || !G.userToken) { return \"\"; }\n" +
            "  return JSON.stringify({ apiSessionToken: G.apiToken, userSessionToken: G.userToken });\n" +
            "}\n" +
            "\n" +
            "// ---- achievements ----\n" +
            "\n" +
            "function refreshAchievements(done) {\n" +
            "  api(\"GET\", \"user/achievements\", null, null, function (status, data) {\n" +
            "    if (status == 200 && data) { G.achievements = data; }\n" +
            "    if (done) { done(); }\n" +
            "  });\n" +
            "}\n" +
            "\n" +
            "function getUserAchievements(args) {\n" +
            "  return G.achievements ? JSON.stringify(G.achievements) : \"\";\n" +
            "}\n" +
            "\n" +
            "function achievementReached(args) {\n" +
            "  api(\"POST\", \"user/achievements\", null, { achievement_ids: [args.id] }, function (status, data) {\n" +
            "    if (status == 200 && data) {\n" +
            "      G.lastReached = data;\n" +
            "      refreshAchievements(null);\n" +
            "      callNative(\"achievementConfirmed\", [data]);\n" +
            "    } else {\n" +
            "      callNative(\"achievementFailed\", [data && data.error ? data.error : \"status \" + status]);\n" +
            "    }\n" +
            "  });\n" +
            "  return true;\n" +
            "}\n" +
            "\n" +
            "// ---- native windows: HTML from views/<id>.html, CSS from views/<id>.css ----\n" +
            "\n" +
            "function getViewHTML(args) {\n" +
            "  var r = G.lastReached;\n" +
            "  if (args.id != \"notification\" || !r) { return \"\"; }\n" +
            "  var a = r.achievements && r.achievements.length ? r.achievements[0] : { name: \"\" };\n" +
            "  return fill(view(\"views/notification.html\"), {\n" +
            "    title: a.name,\n" +
            "    text: r.lp > 0 ? \"You've earned \" + r.lp + \" points\" : \"Already reached\",\n" +
            "    total: r.total_lp\n" +
            "  });\n" +
            "}\n" +
            "\n" +
            "function getViewCSS(args) {\n" +
            "  return view(\"views/\" + args.id + \".css\" + queryString({ orientation: args.orientation, location: args.location }));\n" +
            "}\n" +
            "\n" +
            "function getCSSElements(args) {\n" +
            "  return view(\"views/\" + args.id + \".css\");\n" +
            "}\n" +
            "\n" +
            "function getGarmezaButtonHtml(args) {\n" +
            "  return fill(view(\"views/button.html\"), { total: G.achievements ? G.achievements.total_lp : \"\" });\n" +
            "}\n" +
            "\n" +
            "function getGarmezaButtonCSS(args) {\n" +
            "  return view(\"views/button.css\" + queryString({ location: args.location }));\n" +
            "}\n" +
            "\n" +
            "// onClick target of the notification and the button\n" +
            "function showRewards(args) {\n" +
            "  callNative(\"showWebView\", []);\n" +
            "  return true;\n" +
            "}\n" +
            "\n" +
            "// ---- user ----\n" +
            "\n" +
            "function registerUser(args) {\n" +
            "  api(\"POST\", \"user/session/email\", null, { email: args.email }, function (status, data) {\n" +
            "    log(\"registerUser: \" + status);\n" +
            "    refreshPage();\n" +
            "  });\n" +
            "  return true;\n" +
            "}\n" +
            "\n" +
            "function sendUserActivity(args) {\n" +
            "  api(\"POST\", \"user/activity\", { metric: args.metric, value: args.value, time: args.time }, null,\n" +
            "    function (status) { log(\"sendUserActivity \" + args.metric + \": \" + status); });\n" +
            "  return true;\n" +
            "}\n" +
            "\n" +
            "function setLocation(args) {\n" +
            "  api(\"POST\", \"user/location\", null, { latlng: args.location },\n" +
            "    function (status) { log(\"setLocation: \" + status); });\n" +
            "  return true;\n" +
            "}\n" +
            "\n" +
            "// ---- the rewards page ----\n" +
            "\n" +
            "function openPage(args) {\n" +
            "  document.getElementById(\"page\").style.display = \"block\";\n" +
            "  refreshPage();\n" +
            "  return true;\n" +
            "}\n" +
            "\n" +
            "function closePage() {\n" +
            "  document.getElementById(\"page\").style.display = \"none\";\n" +
            "  callNative(\"exit\", []);\n" +
            "}\n" +
            "\n" +
            "function refreshPage() {\n" +
            "  api(\"GET\", \"user/account\", null, null, function (status, account) {\n" +
            "    if (status != 200 || !account) { return; }\n" +
            "    document.getElementById(\"points\").textContent = account.total_lp + \" points\";\n" +
            "    var email = document.getElementById(\"email\");\n" +
            "    if (!email.value) { email.value = account.email; }\n" +
            "  });\n" +
            "  refreshAchievements(function () {\n" +
            "    var list = document.getElementById(\"achievements\");\n" +
            "    list.innerHTML = \"\";\n" +
            "    var items = G.achievements ? G.achievements.achievements : [];\n" +
            "    for (var i = 0; i < items.length; i++) {\n" +
            "      var li = document.createElement(\"li\");\n" +
            "      li.textContent = items[i].name + \" (\" + items[i].lp + \")\";\n" +
            "      list.appendChild(li);\n" +
            "    }\n" +
            "  });\n" +
            "  api(\"GET\", \"user/rewards\", null, null, function (status, data) {\n" +
            "    var list = document.getElementById(\"rewards\");\n" +
            "    list.innerHTML = \"\";\n" +
            "    var items = status == 200 && data ? data.rewards : [];\n" +
            "    for (var i = 0; i < items.length; i++) { list.appendChild(rewardItem(items[i])); }\n" +
            "  });\n" +
            "}\n" +
            "\n" +
            "function rewardItem(reward) {\n" +
            "  var li = document.createElement(\"li\");\n" +
            "  var img = document.createElement(\"img\");\n" +
            "  img.src = reward.image_urls.S;\n" +
            "  var text = document.createElement(\"span\");\n" +
            "  text.textContent = \" \" + reward.name + \": \" + reward.lp + \" points \";\n" +
            "  var button = document.createElement(\"button\");\n" +
            "  button.textContent = \"Redeem\";\n" +
            "  button.onclick = function () { redeem(reward.id); };\n" +
            "  li.appendChild(img);\n" +
            "  li.appendChild(text);\n" +
            "  li.appendChild(button);\n" +
            "  return li;\n" +
            "}\n" +
            "\n" +
            "// guests register the address first, as the native SDK does\n" +
            "function redeem(rewardId) {\n" +
            "  var email = document.getElementById(\"email\").value;\n" +
            "  var message = document.getElementById(\"message\");\n" +
            "  api(\"POST\", \"user/session/email\", null, { email: email }, function (status, data) {\n" +
            "    if (status != 200 && status != 409) {\n" +
            "      message.textContent = \"Redeem failed: \" + (data && data.error ? data.error : status);\n" +
            "      return;\n" +
            "    }\n" +
            "    api(\"POST\", \"user/redemptions\", null, { reward_ids: [rewardId], email: email }, function (status, data) {\n" +
            "      message.textContent = status == 200 ? \"Redeemed: \" + data.lp + \" points, \" + data.total_lp + \" left\"\n" +
            "        : \"Redeem failed: \" + (data && data.error ? data.error : status);\n" +
            "      refreshPage();\n" +
            "    });\n" +
            "  });\n" +
            "}\n";
}
