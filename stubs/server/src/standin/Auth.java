// Stand-in for the app's servers and its sign-in service: sign-in (OAuth/OIDC), TV and device sign-in, roles.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.StandInServer.HttpError;
import standin.StandInServer.Req;
import standin.StandInServer.Res;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.*;

import static standin.StandInServer.JSON;
import static standin.Store.obj;

/** The sign-in service (authorize with PKCE, token, userinfo, JWKS) and the app's own auth endpoints. */
final class Auth {
    private static final String SIGN_IN = "^(login|auth-dev)\\.", CLAIM = "https://branera.com/auth/";
    private static final long TOKEN_SECONDS = 86400;

    private final Store store;
    private final KeyPair keys;
    private final String kid;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, ObjectNode> codes = new HashMap<>(), refreshTokens = new HashMap<>(), nonces = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();  // access token -> user id
    private final Map<String, String> devices = new LinkedHashMap<>(); // device client id -> "pending" | "registered"
    private final Map<String, String> deviceTokens = new HashMap<>();  // device refresh token -> client id

    Auth(Store store) throws GeneralSecurityException {
        this.store = store;
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        keys = g.generateKeyPair();
        kid = token(8);
    }

    void register(StandInServer s) {
        s.route("GET", SIGN_IN, "/authorize", r -> authorize(r, r.query));
        s.route("POST", SIGN_IN, "/authorize", r -> authorize(r, r.form()));
        s.route("POST", SIGN_IN, "/oauth/token", this::token);
        s.route("GET", SIGN_IN, "/userinfo", r -> Res.json(profile(user(r))));
        s.route("GET", SIGN_IN, "/\\.well-known/jwks\\.json", r -> Res.json(jwks()));
        s.route("GET", SIGN_IN, "/v2/logout", r -> r.query.containsKey("returnTo") ? Res.redirect(r.query.get("returnTo")) : Res.html(200, "<p>Signed out</p>"));
        s.route("POST", null, "/oauth/token", this::deviceToken);
        s.route("POST", null, "/mobile_registration/get_registration_token", this::registrationToken);
        s.route("POST", null, "/mobile_registration/register_client", this::registerClient);
        s.route("POST", null, "/mobile_registration/generateNonce", this::generateNonce);
        s.route("POST", null, "/mobile_registration/getNoncePayload", this::noncePayload);
        s.route("POST", null, "/_standin/approve", this::approveNonce);
        s.route("POST", null, "/users/email/unique", r -> Res.json(obj("unique", store.user(r.jsonObject().path("email").asText()) == null)));
        s.route("GET", null, "/users/([^/]+)/roles", this::roles);
        s.route("GET", null, "/users/([^/]+)", r -> Res.json(account(self(r, r.param(0)))));
        s.route("PATCH", null, "/users/([^/]+)", this::updateAccount);
        s.route("POST", null, "/sso/domain", r -> Res.json(Api.hasValue(store.auth.withArray("sso_domains"), r.jsonObject().path("domain").asText("-"))));
    }

    /** The user whose access token the request carries (Authorization or v2 header, "Bearer " optional), else 401. */
    ObjectNode user(Req r) {
        for (String t : new String[]{r.header("authorization"), r.header("v2")}) {
            // A token stays valid here for as long as the in-memory map holds it, because this
            // lookup never checks the exp claim that issue writes; an OAuth resource server
            // refuses a token past its expiry.
            String id = t == null ? null : accessTokens.get(t.replaceFirst("(?i)^bearer\\s+", "").trim());
            if (id != null) return store.user(id);
        }
        throw new HttpError(401, "missing or unknown access token");
    }

    /** The caller, who must be the user named by key (sub, uuid, member id or e-mail). */
    private ObjectNode self(Req r, String key) {
        ObjectNode me = user(r), named = Store.require(store.user(key), "user");
        if (named != me) throw new HttpError(403, "not your account");
        return me;
    }

    private String clientDomain(String clientId) { return store.auth.path("clients").path(String.valueOf(clientId)).asText(null); }

    // ---- authorize: a login form; its POST (with the query as hidden fields) redirects with a code ----

    private Res authorize(Req r, Map<String, String> p) {
        String problem = !r.host.equals(clientDomain(p.get("client_id"))) ? "Unknown client_id for " + r.host
                : !"code".equals(p.get("response_type")) ? "Only response_type=code is served"
                : p.getOrDefault("redirect_uri", "").isEmpty() ? "redirect_uri is missing"
                : !"S256".equals(p.get("code_challenge_method")) || p.get("code_challenge") == null ? "PKCE with S256 is required" : null;
        if (problem != null) return Res.html(400, "<p>" + esc(problem) + "</p>");
        if (r.method.equals("GET")) return loginForm(p, null);
        ObjectNode u = store.user(p.get("username"));
        if (u == null || !u.path("password").asText().equals(p.get("password"))) return loginForm(p, "Wrong email or password.");
        ObjectNode grant = obj("user", u.path("id").asText(), "domain", r.host);
        for (String k : new String[]{"client_id", "redirect_uri", "code_challenge", "nonce", "scope", "audience"}) if (p.get(k) != null) grant.put(k, p.get(k));
        String code = token(16), redirect = p.get("redirect_uri");
        codes.put(code, grant);
        return Res.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code) + (p.get("state") != null ? "&state=" + enc(p.get("state")) : ""));
    }

    private Res loginForm(Map<String, String> params, String error) {
        StringBuilder sb = new StringBuilder("<!doctype html><html><head><title>Sign in</title></head><body><h1>Sign in</h1>");
        if (error != null) sb.append("<p class=\"error\" id=\"error\">").append(esc(error)).append("</p>");
        sb.append("<form method=\"post\" action=\"/authorize\">");
        params.forEach((k, v) -> {
            if (!k.equals("username") && !k.equals("password")) sb.append("<input type=\"hidden\" name=\"").append(esc(k)).append("\" value=\"").append(esc(v)).append("\">");
        });
        sb.append("<label>Email <input name=\"username\" type=\"email\" value=\"").append(esc(params.getOrDefault("username", ""))).append("\"></label>")
          .append("<label>Password <input name=\"password\" type=\"password\"></label><button type=\"submit\">Log in</button></form></body></html>");
        return Res.html(error == null ? 200 : 401, sb.toString());
    }

    // ---- tokens ----

    private Res token(Req r) throws Exception {
        Map<String, String> f = r.form();
        String grantType = String.valueOf(f.get("grant_type")), clientId = f.get("client_id");
        if (!r.host.equals(clientDomain(clientId))) return oauthError(401, "access_denied", "Unknown client");
        ObjectNode grant;
        switch (grantType) {
            case "authorization_code" -> {
                grant = codes.remove(String.valueOf(f.get("code")));
                if (grant == null || !clientId.equals(grant.path("client_id").asText())) return oauthError(403, "invalid_grant", "Invalid authorization code");
                if (f.get("redirect_uri") != null && !f.get("redirect_uri").equals(grant.path("redirect_uri").asText())) return oauthError(403, "invalid_grant", "redirect_uri does not match");
                if (!s256(String.valueOf(f.get("code_verifier"))).equals(grant.path("code_challenge").asText())) return oauthError(403, "invalid_grant", "Failed to verify code verifier");
            }
            case "refresh_token" -> {
                grant = refreshTokens.get(String.valueOf(f.get("refresh_token")));
                if (grant == null || !clientId.equals(grant.path("client_id").asText())) return oauthError(403, "invalid_grant", "Unknown or invalid refresh token.");
                grant = grant.deepCopy();
                grant.remove("nonce");
            }
            case "password" -> {
                ObjectNode u = store.user(f.get("username"));
                if (u == null || !u.path("password").asText().equals(f.get("password"))) return oauthError(403, "invalid_grant", "Wrong email or password.");
                grant = obj("user", u.path("id").asText(), "client_id", clientId, "scope", f.getOrDefault("scope", "openid"), "domain", r.host, "audience", f.get("audience"));
            }
            default -> { return oauthError(403, "unsupported_grant_type", "Unsupported grant type " + grantType); }
        }
        ObjectNode u = store.user(grant.path("user").asText());
        return u == null ? oauthError(403, "invalid_grant", "User no longer exists") : Res.json(issue(u, grant, !grantType.equals("refresh_token")));
    }

    /** Access token (a JWT the APIs map back to the user), id token (RS256, nonce echoed) and, for offline_access, a refresh token. */
    private ObjectNode issue(ObjectNode u, ObjectNode grant, boolean newRefresh) throws Exception {
        String iss = "https://" + grant.path("domain").asText() + "/", scope = grant.path("scope").asText("openid");
        long now = System.currentTimeMillis() / 1000;
        ArrayNode aud = JSON.createArrayNode();
        if (grant.hasNonNull("audience")) aud.add(grant.get("audience").asText());
        String access = sign(obj("iss", iss, "sub", u.path("id").asText(), "aud", aud.add(iss + "userinfo"), "azp", grant.path("client_id").asText(),
                "iat", now, "exp", now + TOKEN_SECONDS, "scope", scope, CLAIM + "email", u.path("email").asText(), CLAIM + "uuid", u.path("uuid").asText(), "jti", token(8)));
        accessTokens.put(access, u.path("id").asText());
        ObjectNode res = obj("access_token", access);
        ObjectNode id = profile(u).setAll(obj("iss", iss, "aud", grant.path("client_id").asText(), "iat", now, "exp", now + 36000));
        if (grant.hasNonNull("nonce")) id.put("nonce", grant.get("nonce").asText());
        if (scope.contains("openid")) res.put("id_token", sign(id));
        if (scope.contains("offline_access") && newRefresh) {
            String rt = token(24);
            refreshTokens.put(rt, grant);
            res.put("refresh_token", rt);
        }
        return res.put("scope", scope).put("expires_in", TOKEN_SECONDS).put("token_type", "Bearer");
    }

    /** OIDC profile claims plus the app's own claims. */
    private ObjectNode profile(ObjectNode u) {
        return obj("sub", u.path("id").asText(), "name", u.path("name").asText(), "nickname", u.path("nickname").asText(), "email", u.path("email").asText(),
                "email_verified", true, "picture", u.path("picture").asText(""), "given_name", u.get("given_name"), "family_name", u.get("family_name"),
                "updated_at", Store.now(), CLAIM + "uuid", u.path("uuid").asText(), CLAIM + "email", u.path("email").asText(), CLAIM + "SSOLogin", u.path("sso").asBoolean(false));
    }

    private ObjectNode jwks() {
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        ObjectNode k = obj("alg", "RS256", "kty", "RSA", "use", "sig", "kid", kid, "n", b64(unsigned(pub.getModulus())), "e", b64(unsigned(pub.getPublicExponent())));
        return obj("keys", JSON.createArrayNode().add(k));
    }

    private static Res oauthError(int status, String error, String description) {
        return Res.json(status, obj("error", error, "error_description", description));
    }

    // ---- the app's older device sign-in: registration token, registration, client-credentials token ----

    private Res registrationToken(Req r) {
        String clientId;
        try {
            clientId = JSON.readTree(Base64.getMimeDecoder().decode(String.valueOf(r.field("client_registration_request")))).path("client_registration_request").path("client_id").asText("");
        } catch (Exception e) {
            clientId = "";
        }
        if (clientId.isBlank()) return Res.json(400, obj("error", "invalid_request", "error_description", "client_registration_request must be base64 JSON with a client_id"));
        devices.putIfAbsent(clientId, "pending");
        return Res.json(obj("token", token(16), "message", "success"));
    }

    /** Its body is encrypted with a key only the real service holds: the latest pending client gets registered. */
    private Res registerClient(Req r) {
        String pending = devices.entrySet().stream().filter(e -> e.getValue().equals("pending")).map(Map.Entry::getKey).reduce((a, b) -> b).orElse(null);
        if (r.field("client_registration") == null || r.field("client_registration").isBlank() || pending == null) return Res.json(400, obj("success", false, "message", "no registration pending"));
        devices.put(pending, "registered");
        return Res.json(obj("success", true)); // the app reads any message as the failure's reason
    }

    /** Basic client credentials of a registered device (client_credentials), or a device refresh token. */
    private Res deviceToken(Req r) {
        String auth = String.valueOf(r.header("authorization")), clientId = null;
        // Only the client id is taken from Basic credentials and the secret after the colon is
        // never compared, and any grant_type other than refresh_token takes this path; an OAuth
        // server instead authenticates the client for client_credentials and rejects grant types
        // it does not support.
        if (auth.startsWith("Basic ")) clientId = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":")[0];
        if ("refresh_token".equals(r.field("grant_type"))) clientId = deviceTokens.get(r.field("refresh_token"));
        if (clientId == null || !"registered".equals(devices.get(clientId))) return Res.json(401, obj("error", "invalid_client", "error_description", "Unknown device client", "message", "Unknown device client"));
        String refresh = token(20);
        deviceTokens.put(refresh, clientId);
        return Res.json(obj("access_token", token(20), "refresh_token", refresh, "expires_in", 3600, "expires_at", Instant.now().plusSeconds(3600).toString(),
                "token_type", "bearer", "scope", "device"));
    }

    // ---- TV sign-in: the TV polls its nonce; /_standin/approve plays the phone that signs it in ----

    private Res generateNonce(Req r) {
        if (r.field("secret") == null || r.field("secret").isBlank()) throw new HttpError(400, "secret missing");
        String nonce = token(6);
        nonces.put(nonce, obj("secret", r.field("secret"), "payload", null));
        return Res.json(obj("key", nonce));
    }

    private Res noncePayload(Req r) {
        ObjectNode n = nonces.get(String.valueOf(r.field("nonce")));
        if (n == null || !n.path("secret").asText().equals(r.field("secret"))) return Res.json(404, obj("success", false, "payload", null));
        return Res.json(obj("success", !n.get("payload").isNull(), "payload", n.get("payload")));
    }

    /** Fields nonce, email; optional client_id (default: the first client) and redirect_uri. */
    private Res approveNonce(Req r) throws Exception {
        ObjectNode n = Store.require(nonces.get(String.valueOf(r.field("nonce"))), "nonce"), u = Store.require(store.user(r.field("email")), "user");
        String clientId = r.field("client_id") != null ? r.field("client_id") : store.auth.path("clients").fieldNames().next(), domain = clientDomain(clientId);
        if (domain == null) throw new HttpError(404, "unknown client_id");
        String redirect = r.field("redirect_uri") != null ? r.field("redirect_uri") : "com.example-app://" + domain + "/tv/callback", code = token(16);
        codes.put(code, obj("user", u.path("id").asText(), "client_id", clientId, "domain", domain, "redirect_uri", redirect,
                "code_challenge", s256(n.path("secret").asText()), "scope", "openid profile offline_access"));
        n.put("payload", obj("client_id", clientId, "code", code, "redirect_uri", redirect).toString());
        return Res.json(obj("approved", true, "code", code));
    }

    // ---- authorization engine ----

    private Res roles(Req r) {
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode role : self(r, r.param(0)).withArray("roles")) out.add(obj("name", role.asText(), "_id", Integer.toHexString(role.asText().hashCode())));
        return Res.json(out);
    }

    private ObjectNode account(ObjectNode u) {
        return obj("id", u.path("member_id").asInt(), "uuid", u.path("uuid").asText(), "username", u.path("nickname").asText(), "email", u.path("email").asText(),
                "first_name", u.path("given_name").asText(""), "last_name", u.path("family_name").asText(""), "beta_features", false, "onboarded", true,
                "playground_banned", false, "lab_banned", false, "recovery_email", u.get("recovery_email"));
    }

    /** Body {"recovery_email"}. */
    private Res updateAccount(Req r) {
        ObjectNode me = self(r, r.param(0));
        String email = r.jsonObject().path("recovery_email").asText("");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new HttpError(400, "recovery_email is not an e-mail address");
        me.put("recovery_email", email);
        return Res.json(profile(me).setAll(obj("user_id", me.path("id").asText(), "type", "user", "id", me.path("uuid").asText(), "recovery_email", email)));
    }

    // ---- helpers ----

    private String sign(ObjectNode claims) throws Exception {
        String input = b64(JSON.writeValueAsBytes(obj("alg", "RS256", "typ", "JWT", "kid", kid))) + "." + b64(JSON.writeValueAsBytes(claims));
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(keys.getPrivate());
        s.update(input.getBytes(StandardCharsets.US_ASCII));
        return input + "." + b64(s.sign());
    }

    static String s256(String verifier) throws NoSuchAlgorithmException {
        return b64(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return b64(b);
    }

    private static byte[] unsigned(BigInteger i) {
        byte[] b = i.toByteArray();
        return b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    static String b64(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
}
