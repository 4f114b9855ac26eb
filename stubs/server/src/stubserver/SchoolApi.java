/*
 * STAND-IN, not part of the app: the endpoints of the local stand-in for the central server and the
 * school's web instance (see SchoolServer). Only the paths the app calls, each answer computed from
 * SchoolState and the request. 403 means "no session" only (the app then logs in again and
 * retries); refusals with a session answer 4xx other than 403 or success=false with errorCode.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import stubserver.SchoolServer.Req;
import stubserver.SchoolServer.Res;
import stubserver.SchoolState.*;

import static stubserver.SchoolServer.*;
import static stubserver.SchoolState.*;

final class SchoolApi {
    interface H { Res handle(Req r) throws Exception; }
    private record Route(String method, String[] pattern, boolean open, H h) {}

    private final SchoolServer server;
    private final SchoolState s;
    private final List<Route> central = new ArrayList<>(), web = new ArrayList<>();
    private final Random random = new SecureRandom();

    SchoolApi(SchoolServer server) {
        this.server = server;
        this.s = server.state;
        centralRoutes();
        sessionRoutes();
        registrationRoutes();
        messageRoutes();
        peopleRoutes();
        schoolRoutes();
        accountRoutes();
    }

    private void c(String m, String p, H h) { central.add(new Route(m, p.split("/", -1), true, h)); }
    private void o(String m, String p, H h) { web.add(new Route(m, p.split("/", -1), true, h)); }
    private void w(String m, String p, H h) { web.add(new Route(m, p.split("/", -1), false, h)); }

    Res central(Req r, List<String> seg) { return dispatch(central, r, seg, false); }
    Res web(Req r, List<String> seg) { return dispatch(web, r, seg, true); }

    private Res dispatch(List<Route> routes, Req r, List<String> seg, boolean needsSession) {
        boolean pathKnown = false;
        for (Route route : routes) {
            List<String> args = match(route.pattern, seg);
            if (args == null) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.args = args;
            s.scope = r.instance;
            if (needsSession) {
                r.session = server.session(r);
                r.user = r.session == null ? null : s.accounts.get(r.session.user);
                if (r.instance == null && r.session != null) s.scope = r.instance = r.session.instance;
                if (!route.open && r.session == null) return error(403, "Not logged in or session expired");
            }
            try { return route.h.handle(r); } catch (BadRequest e) { throw e; } catch (Exception e) { throw new IllegalStateException(e); }
        }
        return pathKnown ? error(405, "Method not allowed") : error(404, "No such endpoint: " + String.join("/", seg));
    }
    private static List<String> match(String[] pattern, List<String> seg) {
        if (pattern.length != seg.size()) return null;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("*")) args.add(seg.get(i));
            else if (!pattern[i].equals(seg.get(i))) return null;
        }
        return args;
    }

    /** Pages under an instance outside /api: the root (connection test) and the terms of use. */
    Res instancePage(Req r, List<String> seg) {
        Instance i = s.instances.get(r.instance);
        if (seg.isEmpty() || seg.equals(List.of(""))) return text(200, i.name);
        if (seg.equals(List.of("terms")))
            return new Res(200, "text/html;charset=UTF-8", ("<html><body><h1>Nutzungsbedingungen</h1><p>" + i.name
                    + " verarbeitet Ihre Daten nur zur Kommunikation zwischen Schule und Familie.</p></body></html>").getBytes(StandardCharsets.UTF_8));
        return error(404, "No such page");
    }

    // ---- helpers ------------------------------------------------------------------------------
    private static String str(JsonNode n, String k) { JsonNode v = n.get(k); return v == null || v.isNull() ? null : v.asText(); }
    private static Long lng(JsonNode n, String k) { JsonNode v = n.get(k); return v == null || v.isNull() ? null : v.asLong(); }
    private static List<Long> longs(JsonNode n, String k) {
        List<Long> l = new ArrayList<>(); JsonNode v = k == null ? n : n.get(k);
        if (v != null && v.isArray()) v.forEach(x -> l.add(x.asLong()));
        else if (v != null && v.isNumber()) l.add(v.asLong());
        return l;
    }
    private static ObjectNode fail(int code, String message) { return obj("success", false, "errorCode", code, "errorMessage", message); }
    /** Answer read both as BasicResponseBody (responseCode, errormessage) and as the legacy ServerResponse. */
    private static ObjectNode basic(int code, String message) {
        return obj("success", code == 0, "responseCode", code, "errormessage", message, "errorCode", code, "errorMessage", message == null ? "" : message);
    }
    private String token() { byte[] b = new byte[18]; random.nextBytes(b); return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }
    private void mail(String to, String subject, String body) { Mail m = new Mail(); m.to = to; m.subject = subject; m.body = body; m.created = System.currentTimeMillis(); s.outbox.add(m); }
    /** Queues a push for every device of the user, with the data keys the app's notification services read. */
    private void push(long user, String type, Object... kv) {
        for (Device d : s.devices.values()) {
            if (d.user != user) continue;
            Push p = new Push(); p.id = s.nextId(); p.user = user; p.token = d.token; p.created = System.currentTimeMillis();
            p.data = new LinkedHashMap<>(); p.data.put("push_type", type); p.data.put("push_id", String.valueOf(p.id)); p.data.put("recipient_id", String.valueOf(user));
            for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) p.data.put((String) kv[i], String.valueOf(kv[i + 1]));
            s.pushes.add(p);
        }
    }
    private Account account(long id) { Account a = s.accounts.get(id); if (a == null || a.deleted) throw new BadRequest("Unknown person " + id); return a; }
    private boolean staff(Account a) { return a.roles.contains("teacher") || a.roles.contains("administration"); }
    private Map<String, String> config(Req r) {
        Map<String, String> m = new LinkedHashMap<>();
        for (long i : s.institutionsIn(r.user, r.instance)) s.institutions.get(i).config.forEach(m::putIfAbsent);
        return m;
    }
    private ObjectNode instanceNode(Req r, String code) { return obj("code", code, "name", s.instances.get(code).name, "url", server.instanceUrl(r, code)); }
    private static boolean matches(Account a, String q) {
        String n = (a.firstname + " " + a.lastname).toLowerCase(Locale.ROOT);
        return q == null || q.isBlank() || q.equals("*") || n.contains(q.trim().toLowerCase(Locale.ROOT));
    }

    // ---- central server -----------------------------------------------------------------------
    private void centralRoutes() {
        c("POST", "oauth/token", r -> {
            String auth = r.header("Authorization");
            String[] client = null;
            if (auth != null && auth.startsWith("Basic ")) {
                try { client = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2); } catch (IllegalArgumentException ignored) { }
            }
            if (client == null || client.length < 2 || !client[1].equals(s.clients.get(client[0])))
                return json(401, obj("error", "invalid_client", "message", "Bad client credentials"));
            Map<String, String> f = r.form();
            Token t = new Token(); t.client = client[0];
            switch (String.valueOf(f.get("grant_type"))) {
                case "password": {
                    Account a = s.byLogin(f.get("username"));
                    if (a == null || !a.password.equals(f.get("password")))
                        return json(400, obj("error", "invalid_grant", "error_description", "Bad credentials", "message", "Bad credentials"));
                    t.user = a.id; break;
                }
                case "client_credentials": break;
                case "refresh_token": {
                    Token old = s.tokens.values().stream().filter(x -> x.refresh.equals(f.get("refresh_token"))).findFirst().orElse(null);
                    if (old == null) return json(400, obj("error", "invalid_grant", "message", "Unknown refresh token"));
                    s.tokens.remove(old.value); t.user = old.user; break;
                }
                default: return json(400, obj("error", "unsupported_grant_type", "message", "Unsupported grant type"));
            }
            t.value = token(); t.refresh = token(); t.expires = System.currentTimeMillis() + 3_600_000L;
            s.tokens.put(t.value, t);
            return ok(obj("access_token", t.value, "refresh_token", t.refresh, "token_type", "bearer", "expires_in", 3600, "scope", t.user == null ? "client" : "read write"));
        });
        c("GET", "person", r -> {
            Token t = bearer(r);
            if (t == null) return error(401, "Invalid or expired token");
            if (t.user == null) return error(400, "The token belongs to no user");
            return ok(webInstances(r, s.accounts.get(t.user)));
        });
        c("GET", "person/*", r -> {
            if (bearer(r) == null) return error(401, "Invalid or expired token");
            Account a = s.byLogin(r.args.get(0));
            return a == null ? error(404, "No user with this login or e-mail") : ok(webInstances(r, a));
        });
        c("GET", "registrations/*", r -> {
            if (bearer(r) == null) return error(401, "Invalid or expired token");
            Code k = s.codes.get(r.args.get(0).toUpperCase(Locale.ROOT));
            if (k == null || k.used) return error(404, "Unknown or used registration code");
            String inst = s.instancesOf(s.accounts.get(k.student)).iterator().next();
            return ok(obj("id", k.id, "code", k.code, "type", k.adult ? "ADULT" : "STUDENT", "instance", instanceNode(r, inst)));
        });
        c("GET", "app/android/*", r -> {
            String v = r.args.get(0);
            boolean supported = compareVersions(v, s.minVersion) >= 0;
            String deadline = supported && compareVersions(v, s.currentVersion) < 0
                    ? DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx").format(Instant.ofEpochMilli(s.oldVersionDeadline).atOffset(ZoneOffset.UTC)) : null;
            return ok(obj("current_version", "v" + s.currentVersion, "your_version_info", obj("version", v, "supported", supported, "deadline", deadline)));
        });
        c("GET", "information/get", r -> {
            if (s.infoForms.isEmpty()) return error(404, "No information form");
            InfoForm f = s.infoForms.get(s.infoForms.size() - 1);
            return ok(obj("id", f.id, "text", f.text, "image_path", f.imagePath));
        });
        c("GET", "file/*", r -> {
            byte[] b = s.files.get(r.args.get(0));
            return b == null ? error(404, "No such file") : new Res(200, r.args.get(0).endsWith(".png") ? "image/png" : "application/octet-stream", b);
        });
    }
    private Token bearer(Req r) {
        String a = r.header("Authorization");
        if (a == null || !a.startsWith("Bearer ")) return null;
        Token t = s.tokens.get(a.substring(7).trim());
        return t == null || t.expires < System.currentTimeMillis() ? null : t;
    }
    /** Read as WebInstanceResponseBody (assignedinstances) and by the legacy lookup (instance.url). */
    private ObjectNode webInstances(Req r, Account a) {
        ArrayNode list = arr(s.instancesOf(a), code -> instanceNode(r, code));
        ObjectNode n = obj("id", a.id, "firstName", a.firstname, "lastName", a.lastname, "login", a.username, "assignedinstances", list, "delete", a.deleted);
        if (list.size() > 0) n.set("instance", list.get(0));
        return n;
    }
    static int compareVersions(String a, String b) {
        int[] x = Arrays.stream(a.replaceAll("[^0-9.]", "").split("\\.")).filter(p -> !p.isEmpty()).mapToInt(Integer::parseInt).toArray();
        int[] y = Arrays.stream(b.replaceAll("[^0-9.]", "").split("\\.")).filter(p -> !p.isEmpty()).mapToInt(Integer::parseInt).toArray();
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? x[i] : 0, i < y.length ? y[i] : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    // ---- session ------------------------------------------------------------------------------
    private void sessionRoutes() {
        o("POST", "session/login", r -> {
            JsonNode b = r.json();
            String login = Optional.ofNullable(str(b, "username")).orElse(Optional.ofNullable(str(b, "platformId")).orElse(str(b, "login")));
            Account a = s.byLogin(login);
            if (a == null || !a.password.equals(str(b, "password")))
                return ok(flat("success", false, "errorCode", -1, "errorMessage", "Invalid username or password"));
            if (s.institutionsIn(a, r.instance).isEmpty()) {
                Set<String> others = s.instancesOf(a);
                if (others.isEmpty()) return ok(flat("success", false, "errorCode", -3, "errorMessage", "The user belongs to no school"));
                return ok(flat("success", false, "errorCode", -2, "errorMessage", "The user belongs to another instance",
                        "redirectURL", server.instanceUrl(r, others.iterator().next())));
            }
            Session se = server.newSession(a, r.instance);
            se.platform = str(b, "platform_version") != null ? str(b, "platform_version") : str(b, "platformVersion");
            se.apiLevel = str(b, "apiLevel");
            return ok(flat("success", true, "userId", a.id)).header("Set-Cookie", cookie(se));
        });
        o("POST", "session/login_by_redirect", r -> {
            Redirect d = s.redirects.remove(r.text().trim());
            if (d == null || d.created < System.currentTimeMillis() - 300_000L) return error(403, "Invalid or expired redirect data");
            Account a = s.accounts.get(d.user);
            if (a.deleted || s.institutionsIn(a, r.instance).isEmpty()) return error(403, "The user has no school on this instance");
            return ok(flat("success", true, "userId", a.id)).header("Set-Cookie", cookie(server.newSession(a, r.instance)));
        });
        o("GET", "session/testloggedin", r -> r.session == null ? error(403, "Not logged in")
                : ok(obj("success", true, "message", "Logged in as " + r.user.username)));
        w("GET", "session/logout/*", r -> {
            s.sessions.remove(r.session.token);
            s.devices.remove(r.args.get(0));
            return ok(flat("success", true));
        });
        w("GET", "session/user", r -> ok(s.person(r.user.id, 2)));
        w("GET", "session/roles", r -> {
            Set<String> roles = new LinkedHashSet<>(r.user.roles);
            if (r.user.administered.stream().noneMatch(s::inScope)) roles.remove("administration");
            if (r.user.pto.stream().noneMatch(s::inScope)) roles.remove("pto");
            return ok(roles);
        });
        w("GET", "session/modules", r -> {
            Set<String> m = new LinkedHashSet<>();
            for (long i : s.institutionsIn(r.user, r.instance)) m.addAll(s.institutions.get(i).modules);
            return ok(m);
        });
        w("POST", "session/changePassword", r -> {
            JsonNode b = r.json();
            if (!r.user.password.equals(str(b, "password"))) return ok(fail(-1, "The current password is wrong"));
            String np = str(b, "newpassword");
            if (r.user.password.equals(np)) return ok(fail(-3, "The new password equals the current one"));
            if (np == null || np.length() < 8) return ok(fail(2, "The new password needs at least 8 characters"));
            r.user.password = np;
            return ok(obj("success", true));
        });
        o("GET", "session/languages", r -> ok(arr(s.languages.values(), l -> obj("name", l.name, "id", l.id, "id2", l.id2))));
        w("POST", "session/changeLanguagesUnderstood", r -> {
            List<String> ids = new ArrayList<>();
            for (JsonNode v : r.json()) {
                Language l = language(v.asText());
                if (l == null) return ok(fail(1, "Unknown language " + v.asText()));
                ids.add(l.id);
            }
            if (ids.isEmpty()) return ok(fail(1, "No language given"));
            r.user.languages.clear(); r.user.languages.addAll(ids);
            return ok(obj("success", true));
        });
        w("GET", "session/get_redirect_data", r -> {
            Redirect d = new Redirect(); d.data = token(); d.user = r.user.id; d.created = System.currentTimeMillis();
            s.redirects.put(d.data, d);
            return text(200, d.data);
        });
        w("GET", "session/branding", r -> {
            long inst = s.institutionsIn(r.user, r.instance).iterator().next();
            Institution i = s.institutions.get(inst);
            long logo = Long.parseLong(i.config.get("branding_logo"));
            ObjectNode b = ent(null);
            b.set("language", s.language(r.user.languages.isEmpty() ? "de" : r.user.languages.get(0)));
            b.set("logoBig", brandingImage(logo, "logoBig")); b.set("logoSmall", brandingImage(logo, "logoSmall"));
            for (String role : List.of("Admin", "Teacher", "Parent", "PTO", "Student"))
                b.set("headerLogos" + role, arr(List.of(logo), a -> { ObjectNode set = ent(null); set.set("image", brandingImage(a, "header")); set.set("platforms", arr(List.of("android", "ios"), x -> x)); return set; }));
            ObjectNode imprint = ent("BrandingText"); imprint.put("id", i.id * 10 + 1); imprint.put("type", "imprint"); imprint.put("text", i.name);
            ObjectNode terms = ent("BrandingURL"); terms.put("id", i.id * 10 + 2); terms.put("type", "terms"); terms.put("url", server.instanceUrl(r, i.instance) + "/terms");
            b.set("imprint", imprint); b.set("terms", terms);
            return ok(b);
        });
        o("GET", "session/terms_of_use", r -> text(200, server.instanceUrl(r, r.instance) + "/terms\n"));
        w("POST", "session/pushReceived", r -> {
            JsonNode b = r.json();
            Matcher m = Pattern.compile("push_id=(\\d+)").matcher(String.valueOf(str(b, "payload")));
            boolean found = false;
            if (m.find()) for (Push p : s.pushes)
                if (p.id == Long.parseLong(m.group(1)) && p.token.equals(str(b, "token")) && p.user == r.user.id) { p.received = true; found = true; }
            return ok(found);
        });
        w("GET", "mir_manager/get_instances", r -> ok(arr(s.instancesOf(r.user),
                code -> obj("instance_id", code, "display_name", s.instances.get(code).name, "url", server.instanceUrl(r, code)))));
        w("POST", "mir_manager/merge_device_token", r -> {
            JsonNode b = r.json();
            String token = str(b, "token"), device = str(b, "device_id");
            if (token == null || token.isBlank()) return ok(false);
            s.devices.values().removeIf(d -> d.token.equals(token));
            Device d = new Device(); d.deviceId = device == null ? token : device; d.token = token; d.platform = str(b, "platform"); d.user = r.user.id;
            s.devices.put(d.deviceId, d);
            return ok(true);
        });
        o("GET", "session/requestPasswordReset/*", r -> {
            Account a = s.byLogin(r.args.get(0));
            if (a == null) return error(404, "No user with this login or e-mail");
            if (a.email == null) return ok(fail(-5, "The user has no e-mail address"));
            Long since = s.resets.get(a.id);
            if (since != null && since > System.currentTimeMillis() - 3_600_000L) return ok(fail(3210, "A password reset is already in process"));
            s.resets.put(a.id, System.currentTimeMillis());
            mail(a.email, "Passwort zurücksetzen", server.instanceUrl(r, r.instance) + "/reset?user=" + a.username + "&token=" + token());
            return ok(obj("success", true, "errorCode", 0));
        });
    }
    private ObjectNode brandingImage(long attachment, String type) {
        ObjectNode n = ent("BrandingImage"); n.put("id", attachment * 10 + type.length()); n.put("type", type); n.set("attachment", s.attachment(attachment)); return n;
    }
    private Language language(String idOrId2) {
        for (Language l : s.languages.values()) if (l.id.equalsIgnoreCase(idOrId2) || l.id2.equalsIgnoreCase(idOrId2)) return l;
        return null;
    }

    // ---- registration -------------------------------------------------------------------------
    private Code validCode(Req r, String c) {
        Code k = s.codes.get(c.toUpperCase(Locale.ROOT));
        if (k == null || k.used || !s.instancesOf(s.accounts.get(k.student)).contains(r.instance)) return null;
        return k;
    }
    private static String genderWord(String sex) {
        switch (String.valueOf(sex)) { case "M": return "Male"; case "F": case "W": return "Female"; case "D": return "Divers"; case "I": return "Inter"; default: return "Open"; }
    }
    private String username(String first, String last) {
        String base = (first + "." + last).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.]", "");
        String u = base; int n = 1;
        while (s.byLogin(u) != null) u = base + (++n);
        return u;
    }
    private boolean emailTaken(String email, long except) {
        return email != null && s.accounts.values().stream().anyMatch(a -> !a.deleted && a.id != except && email.equalsIgnoreCase(a.email));
    }
    private void registrationRoutes() {
        H codeInfo = r -> {
            Code k = validCode(r, r.args.get(0));
            if (k == null) return error(404, "Unknown or used registration code");
            Account st = s.accounts.get(k.student);
            ObjectNode n = ent(null);
            n.set("student", obj("first_name", st.firstname, "last_name", st.lastname, "gender", genderWord(st.sex)));
            n.put("registration_code", k.code);
            n.set("remote_instance", instanceNode(r, r.instance));
            return ok(n);
        };
        o("GET", "registration_code/parent/*", codeInfo);
        o("GET", "registration_code/student/*", r -> {
            Code k = validCode(r, r.args.get(0));
            return k == null || k.adult ? error(404, "Unknown or used student registration code") : codeInfo.handle(r);
        });
        o("GET", "registration_code/type/*", r -> {
            Code k = validCode(r, r.args.get(0));
            return k == null ? error(404, "Unknown or used registration code") : ok(obj("code", k.code, "type", k.adult ? "ADULT" : "STUDENT"));
        });
        o("POST", "person/check_email", r -> {
            JsonNode b = r.json();
            String email = str(b, "email");
            Code k = str(b, "registration_code") == null ? null : validCode(r, str(b, "registration_code"));
            Account owner = email == null ? null : s.accounts.values().stream().filter(a -> !a.deleted && email.equalsIgnoreCase(a.email)).findFirst().orElse(null);
            boolean canBeUsed = owner == null || (k != null && owner.id == k.student);
            return ok(obj("exist", owner != null, "canBeUsed", canBeUsed, "email", email));
        });
        o("PUT", "person/registerPrimaryContact2", r -> {
            JsonNode b = r.json();
            Code k = validCode(r, String.valueOf(str(b, "registrationKey")));
            if (k == null || !k.adult) return ok(fail(1, "Invalid registration code"));
            String email = str(b, "email"), pw = str(b, "password");
            if (emailTaken(email, -1)) return ok(fail(21, "E-mail address already in use"));
            if (pw == null || pw.length() < 8) return ok(fail(4, "The password needs at least 8 characters"));
            if (str(b, "firstname") == null || str(b, "lastname") == null) return ok(fail(3, "Name missing"));
            Account a = new Account(); a.id = s.nextId(); a.adult = true; a.registered = true;
            a.firstname = str(b, "firstname"); a.lastname = str(b, "lastname"); a.sex = str(b, "sex"); a.email = email; a.password = pw;
            a.phone = str(b, "phone") == null || str(b, "phone").isBlank() ? null : str(b, "phone"); a.smsCapable = b.path("smsCapable").asBoolean(false);
            a.username = username(a.firstname, a.lastname); a.roles.addAll(List.of("user", "adult", "relative"));
            Language l = str(b, "language") == null ? null : language(str(b, "language"));
            a.languages.add(l == null ? "de" : l.id); a.prefs.put("hide_closed_absences", "false");
            s.accounts.put(a.id, a);
            s.relate(a, s.accounts.get(k.student)); k.used = true;
            return ok(obj("success", true, "username", a.username));
        });
        o("PUT", "student", r -> {
            JsonNode b = r.json();
            Code k = validCode(r, String.valueOf(str(b, "registrationKey")));
            String pw = str(b, "password"), email = str(b, "email");
            String problem = k == null || k.adult ? "Invalid registration code" : pw == null || pw.length() < 8 ? "The password needs at least 8 characters"
                    : emailTaken(email, k.student) ? "E-mail address already in use" : null;
            if (problem != null)
                return json(400, obj("code", k == null || k.adult ? 1 : pw == null || pw.length() < 8 ? 4 : 21, "developerMessage", List.of(obj("message", problem))));
            Account st = s.accounts.get(k.student);
            st.registered = true; st.password = pw; st.email = email; st.username = username(st.firstname, st.lastname);
            st.phone = str(b, "phone") == null || str(b, "phone").isBlank() ? null : str(b, "phone");
            st.roles.clear(); st.roles.addAll(List.of("user", "student"));
            Language l = str(b, "language") == null ? null : language(str(b, "language"));
            if (l != null) { st.languages.clear(); st.languages.add(l.id); }
            k.used = true;
            return ok(obj("username", st.username));
        });
        o("PUT", "person/assignChild", r -> {
            JsonNode b = r.json();
            Account a = s.byLogin(str(b, "username"));
            if (a == null || !a.password.equals(str(b, "password")) || !a.adult) return ok(basic(2, "Invalid username or password"));
            return ok(assign(r, a, String.valueOf(str(b, "registrationKey"))));
        });
        w("POST", "person/assignChild/*", r -> ok(assign(r, r.user, r.args.get(0))));
    }
    private ObjectNode assign(Req r, Account parent, String code) {
        Code k = validCode(r, code);
        if (k == null || !k.adult) return basic(1, "Invalid registration code");
        if (parent.children.contains(k.student)) return basic(3, "The child is already assigned");
        s.relate(parent, s.accounts.get(k.student)); k.used = true;
        return basic(0, null);
    }

    // ---- messages -----------------------------------------------------------------------------
    /** The user's message, sent in an institution of the request's web instance. */
    private boolean involves(Message m, long u) { return m.involves(u) && s.inScope(m.institution); }
    private Message visible(Req r, long id) {
        Message m = s.messages.get(id);
        if (m == null || !involves(m, r.user.id)) throw notFound("No such message");
        return m;
    }
    private static BadRequest notFound(String m) { return new BadRequest(404, m); }

    private ObjectNode result(Message m, long viewer, long asked, Reminder rem) {
        boolean read = rem != null ? rem.readBy.contains(viewer) : m.sender == viewer || m.readBy.containsKey(viewer);
        boolean ack = m.ackBy.containsKey(viewer), canAnswer = s.accounts.get(viewer).adult && m.recipients.contains(viewer) && m.feedbackMode != null;
        boolean deleted = m.deletedBy.contains(viewer);
        String fb = m.feedback.get(viewer), dir = m.sender == viewer ? "outgoing" : "incoming";
        ObjectNode n = obj("messageId", asked, "read", read, "acknowledged", ack, "adultCanAnswer", canAnswer, "deleted", deleted, "feedbackGiven", fb, "direction", dir,
                "relatedRead", read, "relatedAcknowledged", ack, "relatedAdultCanAnswer", canAnswer, "relatedDeleted", deleted, "relatedFeedbackGiven", fb, "relatedDirection", dir);
        n.set("object", s.message(m, viewer));
        return n;
    }
    /** The result for a message id or a reminder id, or null when the viewer may not see it. */
    private ObjectNode resultFor(long id, long viewer) {
        Reminder rem = s.reminders.get(id);
        if (rem != null) {
            Message m = s.messages.get(rem.message);
            return (rem.targets.contains(viewer) || m.sender == viewer) && s.inScope(m.institution) ? result(m, viewer, id, rem.targets.contains(viewer) ? rem : null) : null;
        }
        Message m = s.messages.get(id);
        return m != null && involves(m, viewer) ? result(m, viewer, id, null) : null;
    }
    private void touch(Message m) { m.stamp = s.stamp(); }
    private Res handled(Req r, Runnable action) { action.run(); return ok(obj("success", true)); }

    private void messageRoutes() {
        w("GET", "messages/ids/*/*", r -> {
            String kinds = r.args.get(0).toUpperCase(Locale.ROOT);
            long since = r.arg(1), u = r.user.id;
            List<long[]> found = new ArrayList<>();
            for (Message m : s.messages.values())
                if (involves(m, u) && kinds.contains(m.type) && m.stamp > since) found.add(new long[]{m.id, m.created});
            if (kinds.contains("R"))
                for (Reminder rem : s.reminders.values()) if (rem.targets.contains(u) && s.inScope(s.messages.get(rem.message).institution) && rem.stamp > since) found.add(new long[]{rem.id, rem.created});
            found.sort((a, b) -> Long.compare(b[1], a[1]));
            return ok(obj("ids", found.stream().map(x -> x[0]).collect(Collectors.toList()), "timestamp", Math.max(since, s.lastStamp())));
        });
        w("POST", "message/get_list", r -> {
            ArrayNode out = M.createArrayNode();
            for (long id : longs(r.json(), null)) { ObjectNode n = resultFor(id, r.user.id); if (n != null) out.add(n); }
            return ok(out);
        });
        w("POST", "message/get_single/*", r -> {
            long id = r.arg(0), u = r.user.id;
            ObjectNode n = resultFor(id, u);
            if (n == null) return error(404, "No such message");
            Message m = s.messages.get(s.reminders.containsKey(id) ? s.reminders.get(id).message : id);
            boolean reminded = s.reminders.values().stream().anyMatch(x -> x.message == m.id && (m.sender == u || x.targets.contains(u)));
            n.put("reminded", reminded);
            n.set("acknowledgedBy", arr(m.ackBy.entrySet(), e -> m.sender == u || e.getKey() == u ? obj("person", obj("id", e.getKey()), "created", e.getValue()) : null));
            return ok(n);
        });
        w("GET", "message/list/*/*/*/*/*/*", r -> {
            String kinds = r.args.get(0).toUpperCase(Locale.ROOT), q = r.args.get(3).toLowerCase(Locale.ROOT);
            boolean notRead = Boolean.parseBoolean(r.args.get(4)), notConfirmed = Boolean.parseBoolean(r.args.get(5));
            long u = r.user.id;
            List<Message> hits = s.messages.values().stream()
                    .filter(m -> involves(m, u) && kinds.contains(m.type) && !m.deletedBy.contains(u))
                    .filter(m -> q.isBlank() || (m.subject + " " + m.details + " " + s.accounts.get(m.sender).name()).toLowerCase(Locale.ROOT).contains(q))
                    .filter(m -> !notRead || (m.sender != u && !m.readBy.containsKey(u)))
                    .filter(m -> !notConfirmed || (m.ackRequested && m.recipients.contains(u) && !m.ackBy.containsKey(u)))
                    .sorted((a, b) -> Long.compare(b.created, a.created))
                    .skip(r.arg(1)).limit(r.arg(2)).collect(Collectors.toList());
            return ok(arr(hits, m -> result(m, u, m.id, null)));
        });
        w("PUT", "message/normal4", r -> ok(sendNormal(r, r.json())));
        w("PUT", "message/sickleave", r -> ok(sendAbsence(r, r.json())));
        w("PUT", "message/sickleave2", r -> ok(sendAbsence(r, r.json())));
        w("PUT", "message/emergency", r -> {
            JsonNode b = r.json();
            Account child = s.accounts.get(lng(b, "child") == null ? -1 : lng(b, "child"));
            if (child == null || !(s.actsFor(r.user).contains(child) || staff(r.user) && s.staffReaches(r.user, child))) return ok(fail(2, "Not your child"));
            if (str(b, "reason") == null) return ok(fail(3, "Reason missing"));
            Message m = newMessage(r, "E");
            m.reason = str(b, "reason"); m.details = str(b, "details"); m.students.add(child.id);
            m.recipients.addAll(s.headsOf(child));
            child.relatives.stream().filter(p -> !s.accounts.get(p).deleted).forEach(m.recipients::add);
            for (Account a : s.accounts.values()) if (!Collections.disjoint(a.administered, child.institutions)) m.recipients.add(a.id);
            m.recipients.remove(r.user.id);
            for (long p : m.recipients) push(p, "emergency_message", "message_id", m.id, "sender", r.user.name(), "reason", m.reason, "child", child.name());
            return ok(obj("success", true, "messageId", m.id));
        });
        w("POST", "message/closeabsence", r -> {
            JsonNode b = r.json();
            Message m = s.messages.get(lng(b, "messageId") == null ? -1 : lng(b, "messageId"));
            if (m == null || !"S".equals(m.type) || !involves(m, r.user.id)) return ok(fail(1, "No such absence"));
            if (m.finalBis != null) return ok(fail(2, "The absence is already closed"));
            Long bis = lng(b, "bis");
            if (bis == null || bis < m.von) return ok(fail(3, "Invalid end date"));
            m.finalBis = bis; m.excused = b.path("excused").isNull() ? null : b.path("excused").asBoolean(); touch(m);
            return ok(obj("success", true));
        });
        w("POST", "message/read/*", r -> handled(r, () -> {
            Message m = visible(r, r.arg(0));
            if (m.sender != r.user.id && !m.readBy.containsKey(r.user.id)) {
                m.readBy.put(r.user.id, System.currentTimeMillis()); touch(m);
                if ("S".equals(m.type)) push(m.sender, "message_read", "message_id", m.id, "sender", r.user.name());
            }
        }));
        w("POST", "messages/readReminders/*", r -> handled(r, () -> {
            Reminder rem = s.reminders.get(r.arg(0));
            if (rem == null || !rem.targets.contains(r.user.id)) throw notFound("No such reminder");
            rem.readBy.add(r.user.id); rem.stamp = s.stamp();
            s.messages.get(rem.message).readBy.putIfAbsent(r.user.id, System.currentTimeMillis());
        }));
        w("POST", "message/acknowledge/*", r -> {
            Message m = s.messages.get(r.arg(0));
            if (m == null || !involves(m, r.user.id)) return error(404, "No such message");
            if (!m.ackRequested || !m.recipients.contains(r.user.id)) return ok(fail(1, "No acknowledgement requested from you"));
            if (!m.ackBy.containsKey(r.user.id)) {
                long now = System.currentTimeMillis();
                m.ackBy.put(r.user.id, now); m.readBy.putIfAbsent(r.user.id, now); touch(m);
                push(m.sender, "message_acknowledged", "message_id", m.id, "sender", r.user.name(), "subject", m.subject);
            }
            return ok(obj("success", true));
        });
        w("POST", "message/feedback/*", r -> {
            Message m = s.messages.get(r.arg(0));
            if (m == null || !involves(m, r.user.id)) return error(404, "No such message");
            String text = str(r.json(), "feedback");
            if (m.feedbackMode == null || !m.recipients.contains(r.user.id) || text == null) return ok(fail(1, "No feedback possible"));
            m.feedback.put(r.user.id, text); m.readBy.putIfAbsent(r.user.id, System.currentTimeMillis()); touch(m);
            push(m.sender, "message_feedback", "message_id", m.id, "sender", r.user.name(), "subject", m.subject);
            return ok(obj("success", true));
        });
        w("PUT", "messages/createReminder/*", r -> {
            Message m = s.messages.get(r.arg(0));
            if (m == null || m.sender != r.user.id) return error(404, "No such message of yours");
            Reminder rem = new Reminder(); rem.id = s.nextId(); rem.message = m.id; rem.created = System.currentTimeMillis();
            for (long p : m.recipients) if (m.ackRequested ? !m.ackBy.containsKey(p) : !m.readBy.containsKey(p)) rem.targets.add(p);
            if (rem.targets.isEmpty()) return error(409, "Every recipient has already answered");
            rem.stamp = s.stamp(); s.reminders.put(rem.id, rem); touch(m);
            for (long p : rem.targets) push(p, "reminder_message", "message_id", m.id, "sender", r.user.name(), "subject", m.subject);
            return ok(obj("success", true, "reminderId", rem.id));
        });
        w("DELETE", "message/delete/*", r -> handled(r, () -> { Message m = visible(r, r.arg(0)); m.deletedBy.add(r.user.id); touch(m); }));
        w("PUT", "messages/deleteMultipleMessages", r -> {
            boolean all = true;
            for (long id : longs(r.json(), null)) {
                Message m = s.messages.get(id);
                if (m == null || !involves(m, r.user.id)) { all = false; continue; }
                m.deletedBy.add(r.user.id); touch(m);
            }
            return ok(obj("success", all));
        });
        // templates
        w("GET", "message_template", r -> ok(arr(s.templates.values(), t -> t.owner == r.user.id ? template(t) : null)));
        w("POST", "message_template/", r -> {
            JsonNode b = r.json();
            if (str(b, "name") == null || str(b, "name").isBlank()) return error(400, "Name missing");
            Template t = new Template(); t.id = s.nextId(); t.owner = r.user.id; t.name = str(b, "name"); t.subject = str(b, "subject"); t.text = str(b, "text");
            s.templates.put(t.id, t);
            return ok(template(t));
        });
        w("PUT", "message_template/*", r -> {
            Template t = s.templates.get(r.arg(0));
            if (t == null || t.owner != r.user.id) return error(404, "No such template");
            JsonNode b = r.json();
            if (str(b, "name") != null) t.name = str(b, "name");
            t.subject = str(b, "subject"); t.text = str(b, "text");
            return ok(template(t));
        });
        w("DELETE", "message_template/*", r -> {
            Template t = s.templates.get(r.arg(0));
            if (t == null || t.owner != r.user.id) return error(404, "No such template");
            s.templates.remove(t.id);
            return ok(obj("success", true));
        });
        w("POST", "message_template/searchers", r -> {
            JsonNode b = r.json();
            String name = b.path("filters").path("name").asText(null);
            int limit = b.path("limit").asInt(Integer.MAX_VALUE);
            return ok(arr(s.templates.values().stream().filter(t -> t.owner == r.user.id && (name == null || t.name.equalsIgnoreCase(name)))
                    .limit(limit).collect(Collectors.toList()), this::template));
        });
    }
    private ObjectNode template(Template t) { return obj("id", t.id, "name", t.name, "subject", t.subject, "text", t.text); }
    private Message newMessage(Req r, String type) {
        Message m = new Message(); m.id = s.nextId(); m.type = type; m.sender = r.user.id; m.created = System.currentTimeMillis(); m.stamp = s.stamp();
        m.institution = s.institutionsIn(r.user, r.instance).iterator().next();
        s.messages.put(m.id, m);
        return m;
    }
    /** Checks the attachments and the sender's storage quota; null when fine. */
    private ObjectNode attachmentProblem(Req r, List<Long> ids) {
        for (long id : ids) { Attachment a = s.attachments.get(id); if (a == null || !Objects.equals(a.owner, r.user.id)) return fail(5, "Unknown attachment " + id); }
        long used = s.attachments.values().stream().filter(a -> Objects.equals(a.owner, r.user.id)).mapToLong(a -> a.data.length).sum();
        long quota = Long.parseLong(config(r).getOrDefault("attachment_quota", String.valueOf(Long.MAX_VALUE)));
        return used > quota ? fail(-9, "Storage quota exceeded") : null;
    }
    private ObjectNode sendNormal(Req r, JsonNode b) {
        Account u = r.user;
        boolean isStaff = staff(u), forParent = !b.path("messageForParent").isBoolean() || b.path("messageForParent").asBoolean(),
                forStudent = b.path("messageForStudent").asBoolean(false);
        String subject = str(b, "subject");
        if (subject == null || subject.isBlank()) return fail(3, "Subject missing");
        Set<Long> addressed = new LinkedHashSet<>(), regardsGroups = new LinkedHashSet<>(), regardsInst = new LinkedHashSet<>(), children = new LinkedHashSet<>(), recipients = new LinkedHashSet<>();
        for (long c : longs(b, "children")) {
            Account st = s.accounts.get(c);
            if (st == null || st.adult || !(isStaff && s.staffReaches(u, st) || s.actsFor(u).contains(st))) return fail(2, "Student " + c + " is not yours to address");
            children.add(c);
        }
        for (long g : longs(b, "commgroups")) {
            Group gr = s.groups.get(g);
            if (gr == null || !isStaff || !(s.groupsOfStaff(u).contains(g) || u.administered.contains(gr.institution))) return fail(2, "Group " + g + " is not yours to address");
            regardsGroups.add(g); s.studentsOf(gr).forEach(x -> addressed.add(x.id));
        }
        for (long i : longs(b, "institutions")) {
            if (!u.administered.contains(i)) return fail(2, "Institution " + i + " is not administered by you");
            regardsInst.add(i);
            for (Account a : s.accounts.values()) if (!a.adult && !a.deleted && a.institutions.contains(i)) addressed.add(a.id);
        }
        if (isStaff) {
            addressed.addAll(children);
            for (long st : addressed) {
                Account a = s.accounts.get(st);
                if (forParent) a.relatives.stream().filter(p -> !s.accounts.get(p).deleted).forEach(recipients::add);
                if (forStudent && a.registered) recipients.add(st);
            }
        }
        Set<Long> reachableTeachers = new LinkedHashSet<>();
        for (Account k : s.actsFor(u)) reachableTeachers.addAll(s.teachersOf(k));
        for (long t : longs(b, "teachers")) {
            Account a = s.accounts.get(t);
            if (a == null || !a.adult || !(reachableTeachers.contains(t) || isStaff && staff(a))) return fail(2, "Teacher " + t + " is not yours to address");
            recipients.add(t);
        }
        if (!isStaff && longs(b, "teachers").isEmpty()) for (long c : children) recipients.addAll(s.headsOf(s.accounts.get(c)));
        recipients.remove(u.id);
        if (recipients.isEmpty()) return fail(4, "No recipients");
        List<Long> atts = longs(b, "attachmentId");
        ObjectNode problem = attachmentProblem(r, atts);
        if (problem != null) return problem;
        Message m = newMessage(r, "M");
        m.subject = subject; m.details = str(b, "details"); m.ackRequested = b.path("acknowledgementRequested").asBoolean(false);
        m.feedbackMode = str(b, "feedbackMode"); m.recipients.addAll(recipients); m.students.addAll(children);
        m.regardsGroups.addAll(regardsGroups); m.regardsInstitutions.addAll(regardsInst); m.attachments.addAll(atts);
        for (long cc : longs(b, "ccs")) { Account a = s.accounts.get(cc); if (a != null && a.adult && cc != u.id) m.ccs.add(cc); }
        for (long p : m.recipients) push(p, "normal_message", "message_id", m.id, "sender", u.name(), "subject", subject);
        return obj("success", true, "messageId", m.id);
    }
    private ObjectNode sendAbsence(Req r, JsonNode b) {
        Account child = s.accounts.get(lng(b, "child") == null ? -1 : lng(b, "child"));
        if (child == null || !(s.actsFor(r.user).contains(child) || staff(r.user) && s.staffReaches(r.user, child))) return fail(2, "Not your child");
        String reason = str(b, "reason");
        if (!List.of("sickness", "consultation", "vacation", "other").contains(String.valueOf(reason))) return fail(3, "Unknown reason");
        Long von = lng(b, "von"), bis = lng(b, "bis");
        if (von == null || bis != null && bis < von) return fail(3, "Invalid period");
        List<Long> atts = longs(b, "attachmentId");
        ObjectNode problem = attachmentProblem(r, atts);
        if (problem != null) return problem;
        Message m = newMessage(r, "S");
        m.reason = reason; m.details = str(b, "details"); m.von = von; m.bis = bis; m.selfCreated = b.path("selfCreatedAbsence").asBoolean(false);
        m.students.add(child.id); m.attachments.addAll(atts);
        m.recipients.addAll(s.headsOf(child));
        child.relatives.stream().filter(p -> p != r.user.id && !s.accounts.get(p).deleted).forEach(m.recipients::add);
        m.recipients.remove(r.user.id);
        for (long p : m.recipients) push(p, "sickleave_message", "message_id", m.id, "sender", r.user.name(), "reason", reason, "child", child.name());
        return obj("success", true, "messageId", m.id);
    }

    // ---- people, classes, languages -----------------------------------------------------------
    private void peopleRoutes() {
        w("GET", "person/searchStudentsOfOwnClasses", r -> ok(students(r, a -> s.staffReaches(r.user, a) && !Collections.disjoint(a.groups, s.groupsOfStaff(r.user)))));
        w("GET", "person/searchStudentsOfAdministratedSchools", r -> ok(students(r, a -> a.institutions.stream().anyMatch(i -> r.user.administered.contains(i) && s.inScope(i)))));
        w("GET", "person/searchStudentsOfPTOedSchools", r -> ok(students(r, a -> a.institutions.stream().anyMatch(i -> r.user.pto.contains(i) && s.inScope(i)))));
        w("GET", "person/searchTeachersOfChildren", r -> {
            Set<Long> ids = new LinkedHashSet<>();
            for (Account k : s.actsFor(r.user)) ids.addAll(s.teachersOf(k));
            return ok(arr(ids, id -> matches(s.accounts.get(id), r.query.get("q")) ? s.person(id, 1) : null));
        });
        w("GET", "person/searchTeachersOrAdminsOfPTOedSchools", r -> ok(arr(s.accounts.values(), a -> a.adult && !a.deleted && staff(a)
                && (a.administered.stream().anyMatch(i -> r.user.pto.contains(i) && s.inScope(i)) || s.groupsOfStaff(a).stream().anyMatch(g -> r.user.pto.contains(s.groups.get(g).institution)))
                && matches(a, r.query.get("q")) ? s.person(a.id, 1) : null)));
        w("GET", "person/headedClasses", r -> ok(arr(r.user.headed, g -> s.inScope(s.groups.get(g).institution) ? s.group(g) : null)));
        w("GET", "person/headedAndTaughtClasses", r -> ok(s.groupsNode(s.groupsOfStaff(r.user))));
        w("GET", "person/getClassesOfAdministeredInstitutions", r -> ok(arr(s.groups.values(), g -> r.user.administered.contains(g.institution) && s.inScope(g.institution) ? s.group(g.id) : null)));
        w("GET", "person/getAdministeredInstitutions", r -> ok(arr(r.user.administered, i -> s.inScope(i) ? s.institution(i, false) : null)));
        w("GET", "person/getAssignedToInstitutions", r -> ok(arr(s.institutionsIn(r.user, r.instance), i -> s.institution(i, false))));
        w("GET", "commgroup/getCommGroupParticipantsNumber/*", r -> {
            List<Long> ids = new ArrayList<>();
            Set<Account> students = new LinkedHashSet<>();
            for (String id : r.args.get(0).split(",")) {
                Group g = s.groups.get(Long.parseLong(id.trim()));
                if (g == null) return error(404, "No such group " + id);
                ids.add(g.id); students.addAll(s.studentsOf(g));
            }
            long registered = students.stream().filter(a -> a.registered).count();
            long withRelatives = students.stream().filter(a -> a.relatives.stream().anyMatch(p -> s.accounts.get(p).registered)).count();
            long any = students.stream().filter(a -> a.registered || a.relatives.stream().anyMatch(p -> s.accounts.get(p).registered)).count();
            return ok(obj("ids", ids, "studentsNumber", students.size(), "registeredStudentsNumber", registered,
                    "studentsWithRegisteredRelativesNumber", withRelatives, "studentsWithAnyRegistrationsNumber", any));
        });
        w("GET", "person/languagesForStudentRelatives/*", r -> {
            Account st = reachableStudent(r);
            Set<String> langs = new LinkedHashSet<>();
            for (long p : st.relatives) langs.addAll(s.accounts.get(p).languages);
            return ok(arr(langs, s::language));
        });
        w("GET", "person/languagesForStudentClassHead/*", r -> {
            Account st = reachableStudent(r);
            Set<String> langs = new LinkedHashSet<>();
            for (long p : s.headsOf(st)) langs.addAll(s.accounts.get(p).languages);
            return ok(arr(langs, s::language));
        });
        w("GET", "translation/translate", r -> {
            String q = r.query.getOrDefault("q", "");
            String target = r.user.languages.isEmpty() ? "de" : r.user.languages.get(0);
            String[] out = translate(q, target);
            return ok(obj("data", obj("translations", List.of(obj("translatedText", out[0], "detectedSourceLanguage", out[1])))));
        });
    }
    private ArrayNode students(Req r, java.util.function.Predicate<Account> scope) {
        return arr(s.accounts.values(), a -> !a.adult && !a.deleted && scope.test(a) && matches(a, r.query.get("q")) ? s.person(a.id, 1) : null);
    }
    private Account reachableStudent(Req r) {
        Account st = s.accounts.get(r.arg(0));
        if (st == null || st.adult || !(s.staffReaches(r.user, st) || s.actsFor(r.user).contains(st))) throw notFound("No such student");
        return st;
    }
    /** Word-by-word translation with the glossary; returns text and detected source language. */
    String[] translate(String text, String target) {
        Matcher m = Pattern.compile("[\\p{L}']+").matcher(text);
        String source = "de"; int best = -1;
        for (Map.Entry<String, Map<String, String>> g : s.glossary.entrySet()) {
            int hits = 0; Matcher c = Pattern.compile("[\\p{L}']+").matcher(text);
            while (c.find()) if (g.getValue().containsKey(c.group().toLowerCase(Locale.ROOT))) hits++;
            if (hits > best) { best = hits; source = g.getKey(); }
        }
        if (source.equals(target) || !s.glossary.containsKey(target)) return new String[]{text, source};
        Map<String, String> back = new HashMap<>();
        s.glossary.get(target).forEach((word, concept) -> back.put(concept, word));
        StringBuilder out = new StringBuilder(); int last = 0;
        Map<String, String> from = s.glossary.get(source);
        while (m.find()) {
            String w = m.group(), concept = from.get(w.toLowerCase(Locale.ROOT)), t = concept == null ? null : back.get(concept);
            if (t != null && Character.isUpperCase(w.charAt(0))) t = Character.toUpperCase(t.charAt(0)) + t.substring(1);
            out.append(text, last, m.start()).append(t == null ? w : t); last = m.end();
        }
        return new String[]{out.append(text.substring(last)).toString(), source};
    }

    // ---- calendar, homework, lists, links, parent-teacher days, attachments ---------------------
    private boolean eventVisible(Event e, Account u) {
        if (e.groups.isEmpty()) return u.institutions.contains(e.institution) || s.actsFor(u).stream().anyMatch(k -> k.institutions.contains(e.institution));
        return !Collections.disjoint(e.groups, s.groupsSeen(u)) || u.administered.contains(e.institution) || e.creator == u.id;
    }
    private Set<Long> editableGroups(Account u, long inst) {
        return s.groups.values().stream().filter(g -> g.institution == inst && (u.administered.contains(inst) || s.groupsOfStaff(u).contains(g.id)))
                .map(g -> g.id).collect(Collectors.toCollection(LinkedHashSet::new));
    }
    /** Members reached by a group: registered students, their relatives and the group's teachers. */
    private Set<Long> members(Collection<Long> groupIds) {
        Set<Long> m = new LinkedHashSet<>();
        for (long g : groupIds) {
            Group gr = s.groups.get(g);
            for (Account st : s.studentsOf(gr)) { if (st.registered) m.add(st.id); m.addAll(st.relatives); }
            if (gr.head != null) m.add(gr.head);
            m.addAll(gr.teachers);
        }
        return m;
    }
    private boolean listVisibleTo(SchoolList l, Account student) {
        return (l.group != null ? student.groups.contains(l.group) : student.institutions.contains(l.institution)) && s.inScope(institutionOf(l));
    }
    private long institutionOf(SchoolList l) { return l.group != null ? s.groups.get(l.group).institution : l.institution; }
    /** {parent-teacher day, teacher info, slot} named by the path, or 404. */
    private Object[] ptdSlot(Req r) {
        Ptd p = s.ptds.get(r.arg(0));
        if (p == null) throw notFound("No such parent-teacher day");
        PtdTeacher t = p.teachers.stream().filter(x -> x.id == r.arg(1)).findFirst().orElseThrow(() -> notFound("No such teacher"));
        Slot sl = t.slots.stream().filter(x -> x.id == r.arg(2)).findFirst().orElseThrow(() -> notFound("No such time slot"));
        return new Object[]{p, t, sl};
    }
    private boolean canSee(Attachment a, Account u) {
        if (a.open || Objects.equals(a.owner, u.id)) return true;
        for (Message m : s.messages.values()) if (m.attachments.contains(a.id) && involves(m, u.id)) return true;
        Set<Long> seen = s.groupsSeen(u);
        for (HomeWork h : s.homework.values()) if (h.attachments.contains(a.id) && seen.contains(h.group)) return true;
        for (SchoolList l : s.lists.values())
            if (l.attachments.contains(a.id) && (l.owner == u.id || l.group != null && seen.contains(l.group) || l.institution != null && u.institutions.contains(l.institution))) return true;
        return false;
    }

    private void schoolRoutes() {
        w("GET", "calendar/getHolidays/*", r -> {
            Institution i = s.institutions.get(r.arg(0));
            if (i == null || !r.user.institutions.contains(i.id) || !s.inScope(i.id)) return error(404, "No such institution");
            if ("false".equals(i.config.get("enable_holiday_calendar"))) return ok(M.createArrayNode());
            ArrayNode out = M.createArrayNode();
            int year = LocalDate.now().getYear();
            for (int y = year; y <= year + 1; y++) holidays(y).forEach((day, name) -> {
                ObjectNode n = ent(null);
                n.put("id", -Long.parseLong(day.toString().replace("-", ""))); n.put("title", name);
                n.put("startDate", day.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()); n.putNull("endDate");
                n.put("allDay", true); n.put("absenceDay", true); n.putNull("regardsChildren");
                out.add(n);
            });
            return ok(out);
        });
        w("GET", "calendar/getInstitutionEvents/*", r -> {
            long inst = r.arg(0);
            return ok(arr(s.events.values(), e -> e.institution == inst && s.inScope(inst) && eventVisible(e, r.user) ? s.event(e, r.user) : null));
        });
        w("GET", "institution/getEditableCommunicationGroups/*", r -> ok(s.groupsNode(editableGroups(r.user, r.arg(0)))));
        w("PUT", "calendar/createInstitutionEvent", r -> {
            JsonNode b = r.json(), ev = b.path("event");
            long inst = b.path("institutionId").asLong();
            List<Long> gs = longs(b, "commGroupIds");
            if (!r.user.institutions.contains(inst) || !editableGroups(r.user, inst).containsAll(gs) || gs.isEmpty() && !r.user.administered.contains(inst))
                return ok(fail(2, "You may not create events for these groups"));
            Event e = new Event(); e.id = s.nextId(); e.institution = inst; e.creator = r.user.id; e.title = str(ev, "title");
            e.allDay = ev.path("allDay").asBoolean(); e.absenceDay = ev.path("absenceDay").asBoolean(); e.groups.addAll(gs);
            try {
                e.start = LocalDateTime.parse(String.valueOf(str(ev, "startDateStr")), WALL).format(WALL);
                e.end = str(ev, "endDateStr") == null ? null : LocalDateTime.parse(str(ev, "endDateStr"), WALL).format(WALL);
            } catch (Exception x) { return ok(fail(3, "Dates must be yyyy-MM-dd HH:mm:ss")); }
            if (e.title == null || e.title.isBlank() || e.end != null && e.end.compareTo(e.start) < 0) return ok(fail(3, "Title missing or end before start"));
            s.events.put(e.id, e);
            if (ev.path("sendPush").asBoolean(false)) {
                Set<Long> to = gs.isEmpty() ? s.accounts.values().stream().filter(a -> a.institutions.contains(inst)).map(a -> a.id).collect(Collectors.toSet()) : members(gs);
                to.remove(r.user.id);
                for (long p : to) push(p, "event_created", "event_id", e.id, "title", e.title);
            }
            return ok(obj("success", true, "eventId", e.id));
        });
        // homework
        w("GET", "homework/getParentOrStudent", r -> {
            ObjectNode out = M.createObjectNode();
            for (Account k : s.actsFor(r.user))
                out.set(String.valueOf(k.id), arr(s.homework.values(), h -> k.groups.contains(h.group) && s.inScope(s.groups.get(h.group).institution) ? s.homework(h) : null));
            return ok(out);
        });
        w("GET", "homework/getTeacher", r -> {
            ArrayNode out = M.createArrayNode();
            for (long g : s.groupsOfStaff(r.user)) {
                Group gr = s.groups.get(g);
                List<HomeWork> hws = s.homework.values().stream().filter(h -> h.group == g).collect(Collectors.toList());
                ObjectNode responders = M.createObjectNode(), non = M.createObjectNode();
                for (HomeWork h : hws) {
                    responders.set(String.valueOf(h.id), arr(h.responses, a -> obj("student", s.person(a.student, 1), "response", s.answer(a))));
                    Set<Long> done = h.responses.stream().map(a -> a.student).collect(Collectors.toSet());
                    non.set(String.valueOf(h.id), arr(s.studentsOf(gr), st -> done.contains(st.id) ? null : s.person(st.id, 1)));
                }
                ObjectNode n = obj("commGroupName", gr.name);
                n.set("commGroup", s.group(g)); n.set("homework", arr(hws, s::homework)); n.set("responders", responders); n.set("nonResponders", non);
                out.add(n);
            }
            return ok(out);
        });
        w("POST", "homework/respond/*", r -> {
            HomeWork h = s.homework.get(r.arg(0));
            Account k = h == null ? null : s.actsFor(r.user).stream().filter(x -> x.groups.contains(h.group)).findFirst().orElse(null);
            if (k == null) return error(404, "No such homework");
            if (!h.responseRequested) return ok(obj("success", false, "response", null));
            Answer a = h.responses.stream().filter(x -> x.student == k.id).findFirst().orElse(null);
            if (a == null) {
                a = new Answer(); a.id = s.nextId(); a.responder = r.user.id; a.student = k.id; a.created = System.currentTimeMillis(); h.responses.add(a);
            }
            return ok(obj("success", true, "response", s.answer(a)));
        });
        w("POST", "homework/new", r -> {
            JsonNode b = r.json();
            long g = b.path("commGroupId").asLong();
            if (!s.groupsOfStaff(r.user).contains(g)) return ok(fail(2, "Not your group"));
            String text = str(b, "text");
            LocalDate due;
            try { due = LocalDate.parse(String.valueOf(str(b, "due"))); } catch (Exception x) { return ok(fail(3, "Due date must be yyyy-MM-dd")); }
            if (text == null || text.isBlank()) return ok(fail(3, "Text missing"));
            List<Long> atts = longs(b, "attachmentIds");
            ObjectNode problem = attachmentProblem(r, atts);
            if (problem != null) return ok(problem);
            HomeWork h = new HomeWork(); h.id = s.nextId(); h.group = g; h.owner = r.user.id; h.created = System.currentTimeMillis();
            h.due = due.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli(); h.text = text; h.responseRequested = b.path("responseRequested").asBoolean(false);
            h.attachments.addAll(atts); s.homework.put(h.id, h);
            Set<Long> to = members(List.of(g)); to.remove(r.user.id);
            for (long p : to) push(p, "homework_created", "homework_id", h.id, "class_name", s.groups.get(g).name, "teacher_name", r.user.name(), "deadline", due);
            return ok(obj("success", true, "homeworkId", h.id));
        });
        // lists
        w("GET", "lists/getParentOrStudent", r -> {
            ObjectNode out = M.createObjectNode();
            for (Account k : s.actsFor(r.user))
                out.set(String.valueOf(k.id), arr(s.lists.values(), l -> listVisibleTo(l, k) ? s.list(l, k.id) : null));
            return ok(out);
        });
        w("GET", "lists/getTeacher", r -> {
            ArrayNode out = M.createArrayNode();
            Map<String, List<SchoolList>> byOwner = new LinkedHashMap<>();
            for (SchoolList l : s.lists.values())
                if (s.inScope(institutionOf(l)) && (l.owner == r.user.id || l.group != null && s.groupsOfStaff(r.user).contains(l.group) || l.institution != null && r.user.administered.contains(l.institution)))
                    byOwner.computeIfAbsent(l.group != null ? "g" + l.group : "i" + l.institution, k -> new ArrayList<>()).add(l);
            int index = 0;
            for (List<SchoolList> ls : byOwner.values()) {
                SchoolList first = ls.get(0);
                ObjectNode n = obj("index", index++, "name", first.group != null ? s.groups.get(first.group).name : s.institutions.get(first.institution).name);
                n.set("lists", arr(ls, l -> s.list(l, null)));
                if (first.group != null) n.set("commGroup", s.group(first.group));
                n.set("institution", s.institution(institutionOf(first), false));
                out.add(n);
            }
            return ok(out);
        });
        w("POST", "lists/respond/*/*/*", r -> {
            SchoolList l = s.lists.get(r.arg(0));
            Account k = s.accounts.get(r.arg(2));
            if (l == null || k == null || !s.actsFor(r.user).contains(k) || !listVisibleTo(l, k)) return error(404, "No such list");
            Option o = l.options.stream().filter(x -> x.id == r.arg(1)).findFirst().orElse(null);
            if (o == null) return error(404, "No such option");
            if (l.deadline != null && l.deadline < System.currentTimeMillis()) return ok(obj("success", false, "response", null));
            Answer mine = o.responses.stream().filter(x -> x.student == k.id).findFirst().orElse(null);
            if (mine != null) { o.responses.remove(mine); return ok(obj("success", true, "response", null)); }   // second tap withdraws
            long taken = l.options.stream().flatMap(x -> x.responses.stream()).filter(x -> x.student == k.id).count();
            if (o.responses.size() >= o.max || l.maxPerResponder > 0 && taken >= l.maxPerResponder) return ok(obj("success", false, "response", null));
            Answer a = new Answer(); a.id = s.nextId(); a.responder = r.user.id; a.student = k.id; a.created = System.currentTimeMillis(); o.responses.add(a);
            return ok(obj("success", true, "response", s.answer(a)));
        });
        // link lists
        w("GET", "linklist/getAll", r -> ok(arr(s.linkLists.values(), l -> linksVisible(l, r.user) ? s.linkList(l) : null)));
        w("PUT", "linklist/openedLink/*", r -> {
            long id = r.arg(0);
            for (LinkList l : s.linkLists.values())
                for (Link k : l.links) if (k.id == id && linksVisible(l, r.user)) { k.calls++; k.openedBy.add(r.user.id); return ok(flat("success", true)); }
            return error(404, "No such link");
        });
        // parent-teacher days
        w("GET", "ptds", r -> {
            Set<Long> insts = new LinkedHashSet<>(s.institutionsIn(r.user, r.instance));
            for (Account k : s.actsFor(r.user)) k.institutions.stream().filter(s::inScope).forEach(insts::add);
            return ok(arr(s.ptds.values(), p -> {
                if (!insts.contains(p.institution)) return null;
                boolean own = r.user.administered.contains(p.institution) || p.teachers.stream().anyMatch(t -> t.teacher == r.user.id);
                if (!own && "unpublished".equals(p.status)) return null;
                ObjectNode n = s.ptd(p, r.user);
                return own || n.get("ptdTeachers").size() > 0 ? n : null;
            }));
        });
        w("POST", "ptds/*/teachers_infos/*/time_slots/*/take", r -> {
            Object[] ts = ptdSlot(r);
            Ptd p = (Ptd) ts[0]; PtdTeacher t = (PtdTeacher) ts[1]; Slot sl = (Slot) ts[2];
            Account k = s.accounts.get(r.json().path("studentId").asLong());
            if (k == null || !s.actsFor(r.user).contains(k) || !s.teachersOf(k).contains(t.teacher)) return error(400, "Not your child or not taught by this teacher");
            if (!List.of("published", "restricted").contains(p.status)) return error(409, "Booking is closed");
            if (sl.isBreak || sl.relative != 0) return error(409, "The time slot is not free");
            ArrayNode out = M.createArrayNode();
            for (Slot other : t.slots) if (other.student == k.id) { other.student = 0; other.relative = 0; out.add(s.slot(p, t, other)); }
            sl.relative = r.user.id; sl.student = k.id;
            out.insert(0, s.slot(p, t, sl));
            return ok(out);
        });
        w("DELETE", "ptds/*/teachers_infos/*/time_slots/*/free", r -> {
            Object[] ts = ptdSlot(r);
            Ptd p = (Ptd) ts[0]; PtdTeacher t = (PtdTeacher) ts[1]; Slot sl = (Slot) ts[2];
            if (sl.relative == 0 || sl.relative != r.user.id && t.teacher != r.user.id && !r.user.administered.contains(p.institution)) return error(409, "The time slot is not yours");
            sl.relative = 0; sl.student = 0;
            return ok(s.slot(p, t, sl));
        });
        // attachments, bug reports, configuration
        w("POST", "attachment/upload_several", r -> {
            long max = Long.parseLong(config(r).getOrDefault("max_file_size", String.valueOf(Long.MAX_VALUE)));
            ArrayNode out = M.createArrayNode();
            for (Part part : multipart(r)) {
                if (part.filename == null) continue;
                if (part.data.length > max) return error(413, "File larger than " + max + " bytes");
                Attachment a = new Attachment(); a.id = s.nextId(); a.owner = r.user.id; a.filename = part.filename;
                a.mime = part.type == null ? "application/octet-stream" : part.type; a.data = part.data;
                s.attachments.put(a.id, a); out.add(s.attachment(a.id));
            }
            return out.size() == 0 ? error(400, "No file part") : ok(out);
        });
        w("GET", "attachment/get/*", r -> {
            Attachment a = s.attachments.get(r.arg(0));
            return a == null || !canSee(a, r.user) ? error(404, "No such attachment") : new Res(200, a.mime, a.data);
        });
        w("GET", "attachment/maximum_file_size", r -> ok(Long.parseLong(config(r).getOrDefault("max_file_size", "0"))));
        w("POST", "bug_reports", r -> {
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("user", r.user.id); report.put("created", System.currentTimeMillis());
            for (Part p : multipart(r))
                report.put(p.name, p.filename == null ? new String(p.data, StandardCharsets.UTF_8) : p.data.length + " bytes");
            s.bugReports.add(report);
            return ok(obj("success", true, "id", s.bugReports.size()));
        });
        w("GET", "institution/get_configs", r -> ok(arr(config(r).entrySet(), e -> obj("key", e.getKey(), "value", e.getValue()))));
    }
    private boolean linksVisible(LinkList l, Account u) {
        return s.inScope(l.institution) && (l.maintainers.contains(u.id) || (l.groups.isEmpty() ? u.institutions.contains(l.institution) : !Collections.disjoint(l.groups, s.groupsSeen(u))));
    }
    /** Austrian public holidays of a year (fixed dates and the Easter-dependent ones). */
    static Map<LocalDate, String> holidays(int y) {
        int a = y % 19, b = y / 100, c = y % 100, d = b / 4, e = b % 4, f = (b + 8) / 25, g = (b - f + 1) / 3, h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7, m = (a + 11 * h + 22 * l) / 451;
        LocalDate easter = LocalDate.of(y, (h + l - 7 * m + 114) / 31, (h + l - 7 * m + 114) % 31 + 1);
        Map<LocalDate, String> out = new TreeMap<>();
        String[][] fixed = {{"01-01", "Neujahr"}, {"01-06", "Heilige Drei Könige"}, {"05-01", "Staatsfeiertag"}, {"08-15", "Mariä Himmelfahrt"},
                {"10-26", "Nationalfeiertag"}, {"11-01", "Allerheiligen"}, {"12-08", "Mariä Empfängnis"}, {"12-25", "Christtag"}, {"12-26", "Stefanitag"}};
        for (String[] x : fixed) out.put(LocalDate.parse(y + "-" + x[0]), x[1]);
        out.put(easter.plusDays(1), "Ostermontag"); out.put(easter.plusDays(39), "Christi Himmelfahrt");
        out.put(easter.plusDays(50), "Pfingstmontag"); out.put(easter.plusDays(60), "Fronleichnam");
        return out;
    }

    /** One part of a multipart/form-data body. */
    static final class Part { String name, filename, type; byte[] data; }
    static List<Part> multipart(Req r) {
        String ct = String.valueOf(r.header("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) throw new BadRequest("No multipart boundary");
        byte[] body = r.body, delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), headerEnd < 0 ? start : headerEnd);
            if (headerEnd < 0 || next < 0) break;
            Part p = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-type:")) p.type = line.substring(13).trim();
                if (lower.startsWith("content-disposition:")) {
                    Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(line); if (n.find()) p.name = n.group(1);
                    Matcher f = Pattern.compile("filename=\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(line); if (f.find()) p.filename = f.group(1).replaceAll("\\\\(.)", "$1");
                }
            }
            p.data = Arrays.copyOfRange(body, headerEnd + 4, next);
            parts.add(p);
            pos = next + 2;
        }
        return parts;
    }
    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- account: contact data, deletion ------------------------------------------------------
    private void accountRoutes() {
        w("GET", "contact/contacts", r -> ok(obj("email", r.user.email == null ? "" : r.user.email, "phone", r.user.phone == null ? "" : r.user.phone)));
        w("POST", "person/editContacts", r -> {
            JsonNode b = r.json();
            String email = str(b, "email"), phone = str(b, "phone");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return ok(basic(2, "Invalid e-mail address"));
            if (phone != null && !phone.isBlank() && !phone.replace(" ", "").matches("\\+?[0-9]{6,20}")) return ok(basic(3, "Invalid phone number"));
            if (emailTaken(email, r.user.id)) return ok(basic(21, "E-mail address already in use"));
            r.user.email = email; r.user.phone = phone == null || phone.isBlank() ? null : phone;
            return ok(basic(0, null));
        });
        w("PUT", "person/init_delete_person", r -> {
            if (r.user.email == null) return ok(deletion(-7, "The user has no e-mail address"));
            DeleteCode d = s.deleteCodes.get(r.user.id);
            if (d != null && d.created > System.currentTimeMillis() - 900_000L) return ok(deletion(-6, "A deletion code was already sent"));
            d = new DeleteCode(); d.code = SchoolState.code(5, random); d.created = System.currentTimeMillis(); d.sends = 1;
            s.deleteCodes.put(r.user.id, d);
            mail(r.user.email, "Konto löschen", "Ihr Code zum Löschen des Kontos: " + d.code);
            return ok(deletion(0, null));
        });
        w("PUT", "person/delete_person_resend", r -> {
            DeleteCode d = s.deleteCodes.get(r.user.id);
            if (d == null) return ok(deletion(-4, "No deletion code requested"));
            if (d.created < System.currentTimeMillis() - 900_000L) return ok(deletion(-5, "The deletion code expired"));
            if (d.sends >= 3) return ok(deletion(-8, "Too many e-mails"));
            d.sends++;
            mail(r.user.email, "Konto löschen", "Ihr Code zum Löschen des Kontos: " + d.code);
            return ok(deletion(0, null));
        });
        w("DELETE", "person/delete_person/*", r -> {
            DeleteCode d = s.deleteCodes.get(r.user.id);
            if (d == null || !d.code.equals(r.args.get(0))) return ok(deletion(-4, "Wrong deletion code"));
            if (d.created < System.currentTimeMillis() - 900_000L) return ok(deletion(-5, "The deletion code expired"));
            Account a = r.user;
            a.deleted = true; a.username = null; a.password = null; a.email = null; a.phone = null;
            s.deleteCodes.remove(a.id);
            s.sessions.values().removeIf(x -> x.user == a.id);
            s.devices.values().removeIf(x -> x.user == a.id);
            return ok(deletion(0, null));
        });
    }
    /** DeleteUserResponseBody accepts exactly these three keys. */
    private static ObjectNode deletion(int code, String message) { return obj("success", code == 0, "responseCode", code, "errormessage", message); }
}
