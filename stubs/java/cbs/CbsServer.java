/*
 * Stand-in for the CBS cash-management platform, which can't be had here: a small HTTP server on
 * loopback that answers the token, refresh-token and electronic-bill query calls and serves the
 * receipt files, all from a data folder:
 *   platform.properties  appId, appSecret, tokenSeconds (token lifetime), platformPrivateKey,
 *                        signPublicKey and encryptPublicKey (the enterprise's two public keys), in hex
 *   bills.json           the bills: accountNo, oppositeAccount, bankSerialNumber, transactionAmount,
 *                        loanType, electronicBillStatus, transactionDate (yyyy-MM-dd) and file
 *   files/               the receipt files the bills name
 * Usage: CbsServer <data folder> <port>
 */
package cbs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

/**
 * Answers the token, refresh and query calls from in-memory state: issued tokens sit in a shared
 * map with their expiry, and refresh and query accept only a live Bearer token. A query body is
 * SM2-decrypted with platformPrivateKey, and its signature is checked against signPublicKey: a
 * Base64 DER SM3withSM2 signature over the body followed by "&timestamp=" and the
 * X-MBCLOUD-TIMESTAMP header. Bills are then matched on account, inclusive yyyy-MM-dd range and
 * status, and cut into a 1-based page. File names become links to this server's /files/ path, and
 * the reply is gzipped and SM2-encrypted for encryptPublicKey.
 */
public class CbsServer {

    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters SM2 = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN());

    private final Properties platform = new Properties();
    private final JSONArray bills;
    private final Path files;
    /** token -> expiry in epoch milliseconds */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    public CbsServer(Path data, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(data.resolve("platform.properties"), StandardCharsets.UTF_8)) {
            platform.load(reader);
        }
        bills = JSON.parseArray(new String(Files.readAllBytes(data.resolve("bills.json")), StandardCharsets.UTF_8));
        files = data.resolve("files");
        // without it each small reply waits on the client's delayed ACK
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/openapi/app/v1/app/token", ex -> reply(ex, token(ex)));
        server.createContext("/openapi/app/v1/app/refresh-token", ex -> reply(ex, refresh(ex)));
        server.createContext("/openapi/account/openapi/v1/electronic-bill/query", this::query);
        server.createContext("/files/", this::file);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject token(HttpExchange ex) throws IOException {
        JSONObject request = JSON.parseObject(new String(IOUtils.toByteArray(ex.getRequestBody()), StandardCharsets.UTF_8));
        if (!platform.getProperty("appId").equals(request.getString("appId"))
                || !platform.getProperty("appSecret").equals(request.getString("appSecret"))
                || !"client_credentials".equals(request.getString("grant_type"))) {
            return result("AE0001", "invalid appId or appSecret");
        }
        return newToken();
    }

    private JSONObject refresh(HttpExchange ex) {
        return bearerValid(ex) ? newToken() : result("AE0004", "token invalid or expired");
    }

    private JSONObject newToken() {
        String token = UUID.randomUUID().toString();
        tokens.put(token, System.currentTimeMillis() + 1000 * Long.parseLong(platform.getProperty("tokenSeconds")));
        JSONObject data = new JSONObject();
        data.put("token", token);
        JSONObject reply = result("0", "success");
        reply.put("data", data);
        return reply;
    }

    private boolean bearerValid(HttpExchange ex) {
        String authorization = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        Long expiry = tokens.get(authorization.replaceFirst("^Bearer ", ""));
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private void query(HttpExchange ex) throws IOException {
        if (!bearerValid(ex)) {
            reply(ex, result("AE0004", "token invalid or expired"));
            return;
        }
        byte[] body;
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, new ECPrivateKeyParameters(new BigInteger(key("platformPrivateKey"), 16), SM2));
            byte[] encrypted = IOUtils.toByteArray(ex.getRequestBody());
            body = engine.processBlock(encrypted, 0, encrypted.length);
        } catch (Exception e) {
            reply(ex, result("AE0006", "body cannot be decrypted"));
            return;
        }
        byte[] suffix = ("&timestamp=" + ex.getRequestHeaders().getFirst("X-MBCLOUD-TIMESTAMP")).getBytes(StandardCharsets.UTF_8);
        SM2Signer verifier = new SM2Signer();
        verifier.init(false, publicKey("signPublicKey"));
        verifier.update(body, 0, body.length);
        verifier.update(suffix, 0, suffix.length);
        String sign = ex.getRequestHeaders().getFirst("X-MBCLOUD-API-SIGN");
        boolean signed;
        try {
            signed = sign != null && verifier.verifySignature(Base64.getDecoder().decode(sign));
        } catch (IllegalArgumentException e) {
            signed = false;
        }
        if (!signed) {
            reply(ex, result("AE0005", "signature verification failed"));
            return;
        }

        JSONObject query = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        List<String> accounts = query.getJSONArray("accountNo").toJavaList(String.class);
        String start = query.getString("startDate");
        String end = query.getString("endDate");
        List<JSONObject> chosen = new ArrayList<>();
        for (int i = 0; i < bills.size(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            String date = bill.getString("transactionDate");
            if (accounts.contains(bill.getString("accountNo")) && date.compareTo(start) >= 0 && date.compareTo(end) <= 0
                    && query.getString("billStatus").equals(bill.getString("electronicBillStatus"))) {
                chosen.add(bill);
            }
        }
        int pageSize = query.getIntValue("pageSize");
        int from = Math.min((query.getIntValue("currentPage") - 1) * pageSize, chosen.size());
        int to = Math.min(from + pageSize, chosen.size());
        JSONArray list = new JSONArray();
        for (JSONObject bill : chosen.subList(from, to)) {
            JSONObject entry = new JSONObject(new LinkedHashMap<>(bill));
            entry.put("bucketFileUrl", "http://127.0.0.1:" + getPort() + "/files/" + entry.remove("file"));
            list.add(entry);
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("hasNextPage", to < chosen.size());
        JSONObject reply = result("0", "success");
        reply.put("data", data);

        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        byte[] plain = zipped.toByteArray();
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(publicKey("encryptPublicKey"), new SecureRandom()));
        try {
            byte[] encrypted = engine.processBlock(plain, 0, plain.length);
            ex.getResponseHeaders().set("X-Mbcloud-Compress", "true");
            ex.getResponseHeaders().set("X-MBCLOUD-ENCRYPTION-ENABLED", "true");
            send(ex, 200, encrypted);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void file(HttpExchange ex) throws IOException {
        Path file = files.resolve(Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            send(ex, 200, Files.readAllBytes(file));
        } else {
            send(ex, 404, new byte[0]);
        }
    }

    private String key(String name) {
        return platform.getProperty(name).trim();
    }

    private ECPublicKeyParameters publicKey(String name) {
        return new ECPublicKeyParameters(CURVE.getCurve().decodePoint(Hex.decode(key(name))), SM2);
    }

    private static JSONObject result(String code, String msg) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    private static void reply(HttpExchange ex, JSONObject json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        send(ex, 200, json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        CbsServer server = new CbsServer(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("CBS platform stand-in listening on http://127.0.0.1:" + server.getPort());
    }
}
