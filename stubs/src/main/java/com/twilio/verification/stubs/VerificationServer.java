// Stand-in for the verification server, which can't be had here: the two endpoints that
// VerificationApi declares, on the JDK's HTTP server, bound to the loopback address.
package com.twilio.verification.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start creates a verification and "sends" its six-digit code by printing it; check compares the
 * token and code with the verification's. Bodies are JSON: {"uuid": …} or {"message": …}.
 */
public class VerificationServer {

  private static final Pattern CHECK_PATH = Pattern.compile("/json/sdk/verification/([^/]+)/check");

  private final HttpServer server;
  private final SecureRandom random = new SecureRandom();
  // uuid -> {token, code}
  private final Map<String, String[]> verifications = new ConcurrentHashMap<>();

  // Listens on the loopback address at port, or at any free port for 0.
  public VerificationServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/json/sdk/verification/", this::handle);
    server.start();
  }

  public String getUrl() {
    return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
  }

  // The code sent for uuid, as the phone would receive it; null for an unknown uuid.
  public String getSentCode(String uuid) {
    String[] verification = verifications.get(uuid);
    return verification == null ? null : verification[1];
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    System.out.println("User-Agent: " + exchange.getRequestHeaders().get("User-Agent"));
    String path = exchange.getRequestURI().getPath();
    Matcher check = CHECK_PATH.matcher(path);
    if (path.equals("/json/sdk/verification/start")) {
      start(exchange, parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
    } else {
      check(exchange, check.matches() ? verifications.get(check.group(1)) : null,
          parse(exchange.getRequestURI().getRawQuery()));
    }
  }

  private void start(HttpExchange exchange, Map<String, String> fields) throws IOException {
    String token = fields.getOrDefault("authentication_token", "");
    String via = fields.get("via");
    if (token.isEmpty()) {
      respond(exchange, 401, "message", "Authentication token is missing");
    } else if (!"sms".equals(via) && !"call".equals(via)) {
      respond(exchange, 400, "message", "Unknown channel");
    } else {
      String uuid = UUID.randomUUID().toString();
      String code = String.format("%06d", random.nextInt(1000000));
      verifications.put(uuid, new String[] {token, code});
      System.out.println("Sending code " + code + " by " + via);
      respond(exchange, 200, "uuid", uuid);
    }
  }

  private void check(HttpExchange exchange, String[] verification, Map<String, String> query)
      throws IOException {
    if (verification == null) {
      respond(exchange, 404, "message", "Not found");
    } else if (!verification[0].equals(query.get("authentication_token"))) {
      respond(exchange, 401, "message", "Authentication token is invalid");
    } else if (!verification[1].equals(query.get("verification_code"))) {
      respond(exchange, 401, "message", "Verification code is incorrect");
    } else {
      respond(exchange, 200, "message", "Verification code is correct");
    }
  }

  private static Map<String, String> parse(String encoded) {
    Map<String, String> fields = new HashMap<>();
    for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
      String[] parts = pair.split("=", 2);
      fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
          parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
    }
    return fields;
  }

  // Values are uuids and this server's own messages, which need no JSON escaping.
  private static void respond(HttpExchange exchange, int status, String name, String value)
      throws IOException {
    byte[] body = ("{\"" + name + "\": \"" + value + "\"}").getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }
}
