// Stand-in for the image hosts the stand-in's data points to, for tests and the example: serves
// the files of stubs/data/img/ under /img/<file>.
package com.valnezo.stub;

import java.io.File;
import java.nio.file.Files;

final class Images implements StandInServer.Api {
    private final File dir;

    Images(StandInServer server) {
        dir = new File(server.dataDir, "img");
    }

    @Override
    public void handle(StandInServer.Call call) throws Exception {
        String name = call.path.startsWith("/") ? call.path.substring(1) : "";
        File file = new File(dir, name);
        if (!call.method.equals("GET") || name.isEmpty() || name.contains("/")
                || name.startsWith(".") || !file.isFile()) {
            call.notFound();
            return;
        }
        call.send(200, name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".html") ? "text/html" : "image/png",
                Files.readAllBytes(file.toPath()));
    }
}
