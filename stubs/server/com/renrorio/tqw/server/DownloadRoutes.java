/* Server stand-in: the endpoints of downloads and app management. */
package com.renrorio.tqw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DownloadRoutes {

    /** The apps' files by package and version, made on first request. */
    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();

    private DownloadRoutes() {
    }

    static void register(final StubServer s) {
        // the newest version of each app asked for: ids="1,2"
        s.route("url_version_info", req -> {
            JsonArray out = new JsonArray();
            for (String id : req.param("ids").split(",")) {
                JsonObject app = s.find("apps", "id", id);
                if (app != null) {
                    JsonObject v = new JsonObject();
                    v.addProperty("id", id);
                    v.addProperty("version", app.get("version").getAsString());
                    v.addProperty("path", downPath(s, app));
                    v.addProperty("size", app.get("size").getAsString());
                    v.addProperty("intro", app.get("intro").getAsString());
                    out.add(v);
                }
            }
            return StubServer.data(out);
        });
        // each app's file: whole, or the byte range a download slice asks for
        s.path("/files/", req -> {
            String name = req.path.substring("/files/".length());
            JsonObject app = s.find("apps", "file", name);
            if (app == null) {
                req.status = 404;
                return "no file " + name;
            }
            byte[] all = file(app.get("package").getAsString(), app.get("version").getAsString());
            JsonObject log = new JsonObject(); // the server's download log: file and range asked for
            log.addProperty("file", name);
            log.addProperty("range", req.rangeHeader == null ? "" : req.rangeHeader);
            s.table("downloads").add(log);
            return ranged(req, all);
        });
    }

    /** The file whole, or the byte range a download slice asks for. */
    static byte[] ranged(StubServer.Request req, byte[] all) {
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(req.rangeHeader));
        if (!m.matches()) {
            return all;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(m.group(2)), all.length - 1);
        req.status = 206;
        req.replyHeaders.put("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(all, from, part, 0, part.length);
        return part;
    }

    /** Where an app is downloaded from (the "path" of the replies that list apps). */
    static String downPath(StubServer s, JsonObject app) {
        return s.strings.get("ip") + "files/" + app.get("file").getAsString();
    }

    /**
     * A real minimal APK (a manifest only) carrying the app's package and version, so that
     * PackageManager.getPackageArchiveInfo reads them; made with aapt, which the build uses too.
     */
    static byte[] file(String pkg, String version) throws Exception {
        String key = pkg + "|" + version;
        if (!files.containsKey(key)) {
            File dir = Files.createTempDirectory("stub-apk").toFile();
            File manifest = new File(dir, "AndroidManifest.xml");
            File apk = new File(dir, "app.apk");
            Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " package=\"" + pkg + "\" android:versionName=\"" + version + "\"><application/></manifest>")
                    .getBytes(StandardCharsets.UTF_8));
            Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                    "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                    .redirectErrorStream(true).start();
            String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0 || !apk.exists()) {
                throw new IllegalStateException("aapt: " + log);
            }
            files.put(key, Files.readAllBytes(apk.toPath()));
            apk.delete();
            manifest.delete();
            dir.delete();
        }
        return files.get(key);
    }
}
