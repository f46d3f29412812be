/*
 * Runs a NanoHTTPD server for as long as this activity lives, started in onCreate and stopped in
 * onDestroy, and shows its address. Any request that is not a POST gets the HTML page from the
 * storage folder, which is copied there from the app's assets the first time. A POST copies the
 * uploaded file to a WiFiTransfer staging folder under its sent name, hands it to VaultService for
 * the album main, and deletes the staging copy.
 */
package com.elravan.gallerylock.server;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.elravan.gallerylock.MediaListActivity;
import com.elravan.gallerylock.model.MediaItem;
import com.elravan.gallerylock.tool.vault.VaultService;
import com.elravan.gallerylock.util.AppSettings;
import com.smart.tools.gallerylock.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Wi-Fi transfer: while this screen is open, a small HTTP server on this device serves the page
 * index.html, kept in the vault folder, and puts each picture or video uploaded from it into the
 * album "main".
 */
public class HttpServerActivity extends Activity {
    private NanoHTTPD server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_server);
        final File page = new File(AppSettings.getStoragePath() + "picture/.safeBox/index.html");
        final Context context = getApplicationContext();
        // Port 0 lets the system pick a free port; getListeningPort later reports it for the
        // address shown.
        server = new NanoHTTPD(0) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    if (session.getMethod() != Method.POST) {
                        return newChunkedResponse(Response.Status.OK, "text/html", new FileInputStream(page));
                    }
                    Map<String, String> files = new HashMap<>();
                    // parseBody saves an uploaded file to a temporary file and stores that file's
                    // path under the form field name, here file, while getParms holds the name the
                    // sender gave it.
                    session.parseBody(files);
                    File upload = new File(AppSettings.getStoragePath() + "picture/WiFiTransfer/",
                            new File(session.getParms().get("file")).getName());
                    upload.getParentFile().mkdirs();
                    Files.copy(new File(files.get("file")).toPath(), upload.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    MediaItem item = MediaListActivity.toItem(upload);
                    // A file that toItem does not accept is removed again and answered with 400.
                    if (item == null) {
                        upload.delete();
                        return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "not a picture or video");
                    }
                    VaultService.hideItemsWithProgress(context, new ArrayList<MediaItem>(),
                            new ArrayList<>(Collections.singletonList(item)), "main", null, 1);
                    upload.delete();
                    return newFixedLengthResponse(Response.Status.OK, "text/plain", "uploaded " + upload.getName());
                } catch (Exception e) {
                    Log.e("HttpServer", "request failed", e);
                    // Any failure, from a missing page to a failed copy, becomes a 500 whose body
                    // is the exception's text.
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
                }
            }
        };
        try {
            if (!page.exists()) {
                page.getParentFile().mkdirs();
                try (InputStream in = getAssets().open("index.html")) {
                    Files.copy(in, page.toPath());
                }
            }
            // The page is copied before the start so the first request finds it; the second
            // argument runs the server's threads as daemons.
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            ((TextView) findViewById(R.id.server_address)).setText("http://" + address() + ":" + server.getListeningPort());
        } catch (Exception e) {
            Log.e("HttpServer", "not started", e);
            ((TextView) findViewById(R.id.server_address)).setText(R.string.serverFailed);
        }
    }

    /** This device's first IPv4 address on a network, or the loopback one. */
    private static String address() throws Exception {
        for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(face.getInetAddresses())) {
                // Interfaces are walked in the order the system lists them; the first non-loopback
                // IPv4 address wins, and with none the loopback address is shown.
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) return address.getHostAddress();
            }
        }
        return "127.0.0.1";
    }

    @Override
    protected void onDestroy() {
        server.stop();
        super.onDestroy();
    }
}
