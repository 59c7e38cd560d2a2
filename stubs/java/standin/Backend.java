/*
 * STAND-IN for the company's back-end service, which can't be had here (see README). A small
 * working replacement written from the app's side of the conversation (utils/SocketClient and
 * utils/ImageUploadClass): it keeps its own tables, loaded from the data file it is started with
 * (an object whose keys are the app's read commands, each holding an array of rows, plus
 * "Version"), answers each read from them (rows with a FIRMNR only for the asked firm, unless
 * "ALL"), applies what putProdData and PutWorklistData send, and stores uploaded photos.
 * Its licence part (GetSettings) always refuses with the demo licence.
 *
 * java standin.Backend DATAFILE [PORT (10723)] [IMAGEPORT (20723)] [IMAGEDIR (target/standin-images)]
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    private final JSONObject data;
    private final File imageDir;
    private ServerSocket lineServer;
    private HttpServer imageServer;

    public Backend(File dataFile, File imageDir) throws IOException, JSONException {
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        this.imageDir = imageDir;
    }

    /** Starts the line protocol on port and the image upload on imagePort, both on 127.0.0.1. */
    public void start(int port, int imagePort) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        lineServer = new ServerSocket(port, 50, local);
        Thread t = new Thread(() -> {
            while (!lineServer.isClosed()) {
                try (Socket s = lineServer.accept()) {
                    serve(s);
                } catch (IOException e) {
                    // closed, or a client that went away
                }
            }
        }, "standin-backend");
        t.setDaemon(true);
        t.start();
        imageServer = HttpServer.create(new InetSocketAddress(local, imagePort), 0);
        imageServer.createContext("/imageUpload", exchange -> {
            byte[] answer;
            int code = 200;
            try {
                Map<String, String> form = new HashMap<>();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                imageDir.mkdirs();
                Files.write(new File(imageDir, new File(form.get("NAME")).getName()).toPath(), Base64.getDecoder().decode(form.get("DATA")));
                answer = "{\"Saved\":1}".getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                code = 500;
                answer = "{\"Saved\":0}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        imageServer.start();
    }

    public void stop() throws IOException {
        lineServer.close();
        imageServer.stop(0);
    }

    /** The rows the stand-in holds now for a read command, all firms. */
    public synchronized JSONArray table(String command) {
        return data.optJSONArray(command);
    }

    private void serve(Socket s) throws IOException {
        s.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
        out.println("200 PATAS");
        String line = in.readLine();
        if (line != null) {
            out.print(answer(line));
            out.flush();
        }
    }

    /** The whole answer to one request line "Command|argument". */
    synchronized String answer(String line) {
        int bar = line.indexOf('|');
        String command = bar < 0 ? line : line.substring(0, bar);
        String argument = bar < 0 ? "" : line.substring(bar + 1);
        try {
            Object body;
            if (command.equals("GetSettings")) {
                body = new JSONObject("{\"License\":[{\"Company\":\"DEMOVERSION\",\"Address\":\"\",\"ZipCity\":\"\"}],\"Modules\":[]}");
            } else if (command.equals("GetVersion")) {
                body = new JSONObject().put("Version", data.getJSONObject("Version"));
            } else if (command.equals("putProdData")) {
                body = new JSONObject().put("Changed", putProdData(new JSONArray(argument)));
            } else if (command.equals("PutWorklistData")) {
                body = new JSONObject().put("Changed", putWorklistData(new JSONArray(argument)));
            } else if (data.optJSONArray(command) != null) {
                // the firms themselves are listed whole
                String firmnr = command.equals("GetFirmen") ? "ALL" : new JSONObject(argument).optString("firmnr");
                body = rowsOfFirm(data.getJSONArray(command), firmnr);
            } else {
                return "400-Unknown Command\n";
            }
            return "200 Ok\n" + body + "\n.\n";
        } catch (JSONException e) {
            return "400 Bad Request\n";
        }
    }

    private static JSONArray rowsOfFirm(JSONArray rows, String firmnr) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (firmnr.equals("ALL") || !row.has("FIRMNR") || row.getString("FIRMNR").equals(firmnr)) {
                result.put(row);
            }
        }
        return result;
    }

    /** Writes the fields the app asks for into the batches with the sent IDs. */
    private int putProdData(JSONArray sent) throws JSONException {
        JSONArray rows = data.getJSONArray("GetProdData");
        int changed = 0;
        for (int i = 0; i < sent.length(); i++) {
            JSONObject change = sent.getJSONObject(i);
            for (int j = 0; j < rows.length(); j++) {
                JSONObject row = rows.getJSONObject(j);
                if (!row.getString("ID").equals(change.getString("ID"))) {
                    continue;
                }
                if (change.optBoolean("WRITETRAYS")) {
                    row.put("TRAYANZAHL", change.getInt("TRAYANZAHL"));
                }
                if (change.optBoolean("WRITELOCATION")) {
                    row.put("STANDORT", change.getString("STANDORT"));
                }
                if (change.has("AUSFALL")) {
                    row.put("AUSFALL", change.getDouble("AUSFALL"));
                }
                if (change.has("TEXT")) {
                    // the app sends the additional text with a leading blank, to be appended
                    row.put("TEXT", row.optString("TEXT") + change.getString("TEXT"));
                }
                changed++;
            }
        }
        return changed;
    }

    /** Updates the work-list rows with the sent TIMEST; rows without a known TIMEST are added. */
    private int putWorklistData(JSONArray sent) throws JSONException {
        JSONArray rows = data.getJSONArray("getWorklist");
        for (int i = 0; i < sent.length(); i++) {
            JSONObject change = sent.getJSONObject(i);
            JSONObject target = null;
            String timest = change.optString("TIMEST");
            for (int j = 0; j < rows.length() && !timest.isEmpty(); j++) {
                if (rows.getJSONObject(j).optString("TIMEST").equals(timest)) {
                    target = rows.getJSONObject(j);
                }
            }
            if (target == null) {
                target = new JSONObject();
                rows.put(target);
            }
            for (Iterator<String> keys = change.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("_id") && !key.equals("MARK") && !key.equals("CHANGE")) {
                    target.put(key, change.get(key));
                }
            }
        }
        return sent.length();
    }

    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(new File(args[0]), new File(args.length > 3 ? args[3] : "target/standin-images"));
        backend.start(args.length > 1 ? Integer.parseInt(args[1]) : 10723, args.length > 2 ? Integer.parseInt(args[2]) : 20723);
        System.out.println("Stand-in back-end on 127.0.0.1; Ctrl-C ends it");
        Thread.currentThread().join();
    }
}
