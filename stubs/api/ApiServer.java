package api;

import com.cyretra.essenzaapp.data.models.core.Device;
import com.cyretra.essenzaapp.data.models.core.DeviceAddRemoveRolesModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's API server, which can't be had; runs on localhost. POST /payload registers
 * the posted Device by its DeviceUniqueId (a new EssenzaUniqueId and no roles the first time) and
 * answers the payload: that device and the partner client of the content folder's
 * partnerclient.json. POST /roles applies a DeviceAddRemoveRolesModel to its device and answers the
 * device. GET /files/NAME serves the content folder's files.
 */
public class ApiServer {
    /** The folder that the partner client and its files are read from. */
    public volatile File content;

    private final HttpServer server;
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    private interface Answer {
        byte[] get() throws IOException;
    }

    public ApiServer(int port, File content) throws IOException {
        this.content = content;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/payload", exchange -> answer(exchange, () -> payload(read(exchange, Device.class))));
        server.createContext("/roles", exchange -> answer(exchange, () -> roles(read(exchange, DeviceAddRemoveRolesModel.class))));
        server.createContext("/files/", exchange -> answer(exchange, () -> Files.readAllBytes(
                new File(this.content, exchange.getRequestURI().getPath().substring("/files/".length())).toPath())));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private byte[] payload(Device posted) throws IOException {
        Device known = devices.get(posted.getDeviceUniqueId());
        posted.setEssenzaUniqueId(known == null ? UUID.randomUUID() : known.getEssenzaUniqueId());
        posted.setRolesArray(known == null ? new ArrayList<>() : known.getRolesArray());
        devices.put(posted.getDeviceUniqueId(), posted);

        JsonObject payload = new JsonObject();
        payload.add("Device", gson.toJsonTree(posted));
        payload.add("PartnerClient", JsonParser.parseString(new String(
                Files.readAllBytes(new File(content, "partnerclient.json").toPath()), StandardCharsets.UTF_8)));
        return payload.toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] roles(DeviceAddRemoveRolesModel model) throws IOException {
        for (Device device : devices.values()) {
            if (device.getEssenzaUniqueId().equals(model.getEssenzaUniqueId())) {
                if (model.getAddRoles() != null) {
                    for (String role : model.getAddRoles()) {
                        if (!device.getRolesArray().contains(role)) {
                            device.getRolesArray().add(role);
                        }
                    }
                }
                if (model.getRemoveRoles() != null) {
                    device.getRolesArray().removeAll(model.getRemoveRoles());
                }
                return gson.toJson(device).getBytes(StandardCharsets.UTF_8);
            }
        }
        throw new NoSuchFileException("No device " + model.getEssenzaUniqueId());
    }

    private <T> T read(HttpExchange exchange, Class<T> type) {
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), type);
    }

    /**
     * 200 with the answer, 404 when a file or device is missing, 500 on any other failure.
     */
    private void answer(HttpExchange exchange, Answer answer) throws IOException {
        byte[] body;
        int status = 200;
        try {
            body = answer.get();
        } catch (NoSuchFileException e) {
            status = 404;
            body = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
