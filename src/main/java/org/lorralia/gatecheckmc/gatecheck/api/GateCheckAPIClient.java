package org.lorralia.gatecheckmc.gatecheck.api;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

/**
 * HTTP client for GateCheckMC API
 * Handles communication with the verification service
 */
public final class GateCheckAPIClient {
    
    /**
     * Both check endpoints are built from this base, unless the system property
     * gatecheckmc.api-url names another when the client is built.
     */
    private static final String BASE_URL = "https://verify.example/api/v1";
    private static final String ENDPOINT_CHECK_PLAYER = "/checkplayer";
    private static final String ENDPOINT_CHECK_IPV4 = "/checkipv4";
    
    /**
     * Used both as the connect timeout and as the per-request timeout.
     */
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);
    
    private final HttpClient httpClient;
    /**
     * Fixed for the life of the instance, so a new key needs a new client.
     */
    private final String apiKey;
    private final ComponentLogger logger;
    private final String baseUrl = System.getProperty("gatecheckmc.api-url", BASE_URL);
    
    public GateCheckAPIClient(String apiKey, ComponentLogger logger) {
        this.apiKey = apiKey;
        this.logger = logger;
        this.httpClient = HttpClient.newBuilder()
            .connectTimeout(REQUEST_TIMEOUT)
            .build();
    }
    
    /**
     * Check if a player is blocked
     * 
     * @param username Player username
     * @return Result indicating if player is blocked
     */
    public CompletableFuture<GateCheckResult> checkPlayer(String username) {
        // Network failures come back as an ERROR result, not as an exceptionally completed future.
        return makeRequest(ENDPOINT_CHECK_PLAYER, "username", username)
            .thenApply(response -> parseResponse(response, "player check"));
    }
    
    /**
     * Check if an IP is blocked
     * 
     * @param ipAddress IP address to check
     * @return Result indicating if IP is blocked
     */
    public CompletableFuture<GateCheckResult> checkIp(String ipAddress) {
        return makeRequest(ENDPOINT_CHECK_IPV4, "ip", ipAddress)
            .thenApply(response -> parseResponse(response, "IP check"));
    }
    
    /**
     * Make POST request to API
     */
    private CompletableFuture<String> makeRequest(String endpoint, String paramName, String paramValue) {
        // Form body, e.g. key "ab c" and username "Steve" give "server=ab%20c&username=Steve".
        // Both values must be non-null or encodeParam throws.
        final String body = "server=" + encodeParam(apiKey) + "&" + paramName + "=" + encodeParam(paramValue);
        
        final HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(baseUrl + endpoint))
            .timeout(REQUEST_TIMEOUT)
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(body))
            .build();
        
        // The HTTP status code is not checked; only the body text decides the result.
        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(HttpResponse::body)
            .exceptionally(throwable -> {
                // Timeouts and connection failures are logged and turned into null, which
                // parseResponse maps to ERROR.
                logger.warn("GateCheckMC API request failed: " + throwable.getMessage());
                return null;
            });
    }
    
    /**
     * Parse API response
     */
    private GateCheckResult parseResponse(String response, String checkType) {
        if (response == null) {
            // The request failed
            return new GateCheckResult(GateCheckStatus.ERROR, "Network error during " + checkType);
        }
        
        // Case and surrounding whitespace are ignored, so " TRUE\n" counts as blocked.
        final String trimmed = response.trim().toLowerCase();
        
        if (trimmed.equals("true")) {
            // Player/IP is blocked
            return new GateCheckResult(GateCheckStatus.BLOCKED, "Suspicious activity detected");
        } else if (trimmed.equals("false")) {
            // Player/IP is allowed
            return new GateCheckResult(GateCheckStatus.ALLOWED, "Verification passed");
        } else {
            // Unexpected response - log for debugging
            logger.warn("Unexpected API response: " + response);
            // Any other body, including an empty one, gives an ERROR result.
            return new GateCheckResult(GateCheckStatus.ERROR, "Invalid API response");
        }
    }
    
    /**
     * URL encode parameter
     */
    private String encodeParam(String value) {
        // Form-encoded as UTF-8 with space as %20, e.g. "a b&c=d+%" becomes "a%20b%26c%3Dd%2B%25".
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }
    
    /**
     * Handle 401 Unauthorized responses
     */
    public boolean handleUnauthorized() {
        // Only logs, and the result is always false.
        logger.error("GateCheckMC: Invalid or missing API token (401 Unauthorized)");
        logger.error("Please configure your API key with /gatecheckmc key <your-token>");
        return false;
    }
}
