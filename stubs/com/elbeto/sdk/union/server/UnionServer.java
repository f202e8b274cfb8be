package com.elbeto.sdk.union.server;

import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;

import org.json.JSONObject;

/**
 * Stand-in for the union server's token check, on 127.0.0.1: a non-empty user_token is accepted,
 * with the mem_id as user id and a new union token; an empty one is refused.
 */
public class UnionServer {

    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/verify", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                form.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
            String userToken = form.get("user_token");
            String answer = userToken == null || userToken.isEmpty() ? "{\"code\":1,\"msg\":\"user_token is empty\"}"
                    : "{\"code\":0,\"user_id\":" + JSONObject.quote(form.get("mem_id")) + ",\"token\":\"" + UUID.randomUUID() + "\"}";
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
    }
}
