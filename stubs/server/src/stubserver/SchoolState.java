/*
 * STAND-IN, not part of the app: the in-memory state of the local stand-in for the school servers
 * (central server and school web instance) that SchoolServer serves on 127.0.0.1. It holds the
 * seed, the lookups the endpoints share, and the JSON shapes the app's model and DTO classes read.
 * Written from the app's own calls; no data of any real service.
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

final class SchoolState {
    static final ObjectMapper M = new ObjectMapper();
    static final DateTimeFormatter WALL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // ---- entities -----------------------------------------------------------------------------
    static final class Instance { String code, name; }
    static final class Institution { long id; String name, instance; Map<String, String> config = new LinkedHashMap<>(); Set<String> modules = new LinkedHashSet<>(); }
    static final class Group { long id, institution; String name; boolean isClass; Long head; Set<Long> teachers = new LinkedHashSet<>(); }
    static final class Language { String id, id2, name; }
    static final class Account {
        long id; boolean adult, registered, smsCapable, deleted;
        String username, password, firstname, lastname, sex, titleFirst, titleLast, email, phone;
        Long birthday, primaryContact;
        Set<String> roles = new LinkedHashSet<>();
        Set<Long> institutions = new LinkedHashSet<>(), groups = new LinkedHashSet<>(), taught = new LinkedHashSet<>(),
                headed = new LinkedHashSet<>(), administered = new LinkedHashSet<>(), pto = new LinkedHashSet<>(),
                children = new LinkedHashSet<>(), relatives = new LinkedHashSet<>();
        List<String> languages = new ArrayList<>();
        Map<String, String> prefs = new LinkedHashMap<>();
        String name() { return firstname + " " + lastname; }
    }
    static final class Code { long id, student; String code; boolean adult, used; }
    static final class Message {
        long id, sender, created, stamp, institution; String type, subject, details, reason, feedbackMode;
        Long von, bis, finalBis; Boolean excused; boolean ackRequested, selfCreated;
        Set<Long> recipients = new LinkedHashSet<>(), students = new LinkedHashSet<>(), ccs = new LinkedHashSet<>(),
                regardsGroups = new LinkedHashSet<>(), regardsInstitutions = new LinkedHashSet<>(), deletedBy = new LinkedHashSet<>();
        List<Long> attachments = new ArrayList<>();
        Map<Long, Long> readBy = new LinkedHashMap<>(), ackBy = new LinkedHashMap<>();
        Map<Long, String> feedback = new LinkedHashMap<>();
        boolean involves(long u) { return sender == u || recipients.contains(u) || ccs.contains(u); }
    }
    static final class Reminder { long id, message, created, stamp; Set<Long> targets = new LinkedHashSet<>(), readBy = new LinkedHashSet<>(); }
    static final class Attachment { long id; Long owner; String filename, mime; byte[] data; boolean open; }
    static final class Event { long id, institution, creator; String title, start, end; boolean allDay, absenceDay; Set<Long> groups = new LinkedHashSet<>(); }
    static final class HomeWork { long id, group, owner, created, due; String text; boolean responseRequested; List<Long> attachments = new ArrayList<>(); List<Answer> responses = new ArrayList<>(); }
    static final class Answer { long id, responder, student, created; }   // responder: who answered; student: for whom
    static final class SchoolList {
        long id, owner; Long group, institution, deadline; String name, description, responderType; int maxPerResponder;
        List<Option> options = new ArrayList<>(); List<Long> attachments = new ArrayList<>();
    }
    static final class Option { long id; String name, description; int max; List<Answer> responses = new ArrayList<>(); }
    static final class Ptd { long id, institution; String day, from, to, status; List<PtdTeacher> teachers = new ArrayList<>(); }
    static final class PtdTeacher { int id; long teacher; String room; int breaks, duration; List<Slot> slots = new ArrayList<>(); }
    static final class Slot { int id; String time; boolean isBreak; long relative, student; }
    static final class LinkList { long id, institution; String name; Set<Long> groups = new LinkedHashSet<>(), maintainers = new LinkedHashSet<>(); List<Link> links = new ArrayList<>(); }
    static final class Link { long id, created; String name, url, description, category; int calls; Set<Long> openedBy = new LinkedHashSet<>(); }
    static final class Template { long id, owner; String name, subject, text; }
    static final class Device { String deviceId, token, platform; long user; }
    static final class Push { long id, user, created; String token; Map<String, String> data; boolean received; }
    static final class Mail { String to, subject, body; long created; }
    static final class Session { String token, instance, platform, apiLevel; long user, created; }
    static final class Token { String value, refresh, client; Long user; long expires; }
    static final class DeleteCode { String code; long created; int sends; }
    static final class Redirect { String data; long user, created; }
    static final class InfoForm { long id; String text, imagePath; }

    // ---- state --------------------------------------------------------------------------------
    final Map<String, Instance> instances = new LinkedHashMap<>();
    final Map<Long, Institution> institutions = new LinkedHashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<String, Language> languages = new LinkedHashMap<>();
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<String, Code> codes = new LinkedHashMap<>();
    final Map<Long, Message> messages = new LinkedHashMap<>();
    final Map<Long, Reminder> reminders = new LinkedHashMap<>();
    final Map<Long, Attachment> attachments = new LinkedHashMap<>();
    final Map<Long, Event> events = new LinkedHashMap<>();
    final Map<Long, HomeWork> homework = new LinkedHashMap<>();
    final Map<Long, SchoolList> lists = new LinkedHashMap<>();
    final Map<Long, Ptd> ptds = new LinkedHashMap<>();
    final Map<Long, LinkList> linkLists = new LinkedHashMap<>();
    final Map<Long, Template> templates = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<Push> pushes = new ArrayList<>();
    final List<Mail> outbox = new ArrayList<>();
    final List<Map<String, Object>> bugReports = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, String> clients = new HashMap<>();
    final Map<Long, DeleteCode> deleteCodes = new HashMap<>();
    final Map<Long, Long> resets = new HashMap<>();
    final Map<String, Redirect> redirects = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Map<String, String>> glossary = new LinkedHashMap<>();   // language id -> (word -> concept)
    final List<InfoForm> infoForms = new ArrayList<>();
    String currentVersion = "5.3.0", minVersion = "5.0.0";
    long oldVersionDeadline;
    /** Web instance of the current request (null: central server); the user's own view is limited to it. */
    String scope;
    private long seq = 1000, lastStamp;

    long nextId() { return ++seq; }
    long stamp() { lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1); return lastStamp; }
    long lastStamp() { return lastStamp; }

    // ---- seed ---------------------------------------------------------------------------------
    static SchoolState seed() {
        SchoolState s = new SchoolState();
        s.clients.put("CLIENT_ID", "CLIENT_SECRET");             // legacy client (ServerConfig)
        s.clients.put("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");   // new client (CentralRemoteDataSource)
        s.lang("de", "ger", "Deutsch"); s.lang("en", "eng", "English"); s.lang("tr", "tur", "Türkçe");
        s.words("hallo=hello=merhaba|liebe=dear=sevgili|eltern=parents=veliler|morgen=tomorrow=yarın|heute=today=bugün"
                + "|schule=school=okul|ausflug=trip=gezi|hausübung=homework=ödev|bitte=please=lütfen|danke=thanks=teşekkürler"
                + "|ja=yes=evet|nein=no=hayır|krank=sick=hasta|klasse=class=sınıf|deutsch=german=almanca"
                + "|english=english=ingilizce|türkçe=turkish=türkçe|elternabend=parents' evening=veli toplantısı");
        s.instance("school", "Volksschule Am Bach");
        s.instance("school2", "Mittelschule Lindenweg");
        Institution vs = s.institution("Volksschule Am Bach", "school");
        Institution ms = s.institution("Mittelschule Lindenweg", "school2");
        Group g1a = s.group(vs, "1a", true), g2b = s.group(vs, "2b", true), choir = s.group(vs, "Chor", false), g3c = s.group(ms, "3c", true);

        Account t = s.adult("teacher", "teacher123", "Anna", "Berger", "F", "teacher.berger@school.example", "teacher");
        t.titleFirst = "Mag."; t.roles.add("administration");
        t.institutions.addAll(List.of(vs.id, ms.id)); t.administered.add(vs.id);
        t.headed.add(g1a.id); t.taught.addAll(List.of(g2b.id, choir.id, g3c.id));
        g1a.head = t.id; g2b.teachers.add(t.id); choir.teachers.add(t.id); g3c.teachers.add(t.id);
        Account p = s.adult("parent", "parent123", "Peter", "Huber", "M", "peter.huber@mail.example", "relative");
        p.institutions.add(vs.id); p.phone = "+43660111222"; p.smsCapable = true;
        Account lena = s.student("Lena", "Huber", "F", LocalDate.of(2017, 3, 14), vs, g1a, choir);
        s.relate(p, lena);
        Account st = s.student("Max", "Gruber", "M", LocalDate.of(2016, 9, 2), vs, g2b);
        st.username = "student"; st.password = "student123"; st.registered = true; st.email = "max.gruber@mail.example";
        st.roles.addAll(List.of("user", "student"));
        Account jonas = s.student("Jonas", "Huber", "M", LocalDate.of(2015, 5, 20), vs, g2b);
        Account sara = s.student("Sara", "Yilmaz", "F", LocalDate.of(2017, 1, 8), vs, g1a);
        s.code("PAR01", true, jonas.id); s.code("PAR02", true, sara.id); s.code("STU01", false, sara.id);
        s.code("PAR03", true, jonas.id); s.code("STU02", false, jonas.id);

        long now = System.currentTimeMillis();
        Message m = new Message();
        m.id = s.nextId(); m.type = "M"; m.sender = t.id; m.institution = vs.id; m.created = now - 86_400_000L; m.stamp = s.stamp();
        m.subject = "Ausflug morgen"; m.details = "Liebe Eltern, morgen ist der Ausflug. Bitte Jause mitgeben.";
        m.ackRequested = true; m.feedbackMode = "yesno"; m.recipients.add(p.id); m.students.add(lena.id); m.regardsGroups.add(g1a.id);
        s.messages.put(m.id, m);
        Event e = new Event(); e.id = s.nextId(); e.institution = vs.id; e.creator = t.id; e.title = "Elternabend 1a";
        LocalDateTime evening = LocalDate.now().plusDays(7).atTime(18, 0);
        e.start = WALL.format(evening); e.end = WALL.format(evening.plusHours(2)); e.groups.add(g1a.id);
        s.events.put(e.id, e);
        HomeWork hw = new HomeWork(); hw.id = s.nextId(); hw.group = g1a.id; hw.owner = t.id; hw.created = now;
        hw.due = LocalDate.now().plusDays(3).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        hw.text = "Lesen Seite 12-14"; hw.responseRequested = true; s.homework.put(hw.id, hw);
        SchoolList l = new SchoolList(); l.id = s.nextId(); l.owner = t.id; l.group = g1a.id; l.name = "Jause beim Fest";
        l.description = "Wer bringt was mit?"; l.responderType = "relative"; l.maxPerResponder = 1;
        l.deadline = now + 5 * 86_400_000L;
        for (String o : new String[]{"Kuchen", "Obst", "Getränke"}) { Option op = new Option(); op.id = s.nextId(); op.name = o; op.max = 3; l.options.add(op); }
        s.lists.put(l.id, l);
        Ptd ptd = new Ptd(); ptd.id = s.nextId(); ptd.institution = vs.id; ptd.day = LocalDate.now().plusDays(14).toString();
        ptd.from = "14:00:00"; ptd.to = "16:00:00"; ptd.status = "published";
        PtdTeacher pt = new PtdTeacher(); pt.id = (int) s.nextId(); pt.teacher = t.id; pt.room = "Raum 12"; pt.duration = 10; pt.breaks = 1;
        for (int i = 0; i < 12; i++) {
            Slot sl = new Slot(); sl.id = (int) s.nextId(); sl.time = String.format("%02d:%02d:00", 14 + i * 10 / 60, i * 10 % 60); sl.isBreak = i == 6; pt.slots.add(sl);
        }
        ptd.teachers.add(pt); s.ptds.put(ptd.id, ptd);
        LinkList ll = new LinkList(); ll.id = s.nextId(); ll.institution = vs.id; ll.name = "Lernen zu Hause"; ll.groups.add(g1a.id); ll.maintainers.add(t.id);
        ll.links.add(s.link("Lesetraining", "https://reading.example/", "Übungen zum Lesen", "web"));
        ll.links.add(s.link("Mathe-Videos", "https://video.example/mathe", "Kurze Erklärvideos", "video"));
        s.linkLists.put(ll.id, ll);
        Template tp = new Template(); tp.id = s.nextId(); tp.owner = t.id; tp.name = "Elternabend"; tp.subject = "Einladung Elternabend";
        tp.text = "Liebe Eltern, wir laden Sie herzlich ein."; s.templates.put(tp.id, tp);
        for (Institution i : List.of(vs, ms)) {
            s.picture("logo_" + i.id + ".png", i.id == vs.id ? 0x2E7D32 : 0x1565C0, i);
        }
        InfoForm f = new InfoForm(); f.id = 1; f.text = "Willkommen bei der Schul-App. Neu: Sprechstunden online buchen."; f.imagePath = "info_1.png";
        s.files.put(f.imagePath, png(0xF9A825)); s.infoForms.add(f);
        s.oldVersionDeadline = now + 30L * 86_400_000L;
        // Mittelschule Lindenweg's own data: the teacher's message to 3c and her table on its parent-teacher day.
        Message m2 = new Message();
        m2.id = s.nextId(); m2.type = "M"; m2.sender = t.id; m2.institution = ms.id; m2.created = now - 3_600_000L; m2.stamp = s.stamp();
        m2.subject = "Schularbeit Mathematik"; m2.details = "Liebe Eltern, die Schularbeit der 3c ist am Freitag."; m2.regardsGroups.add(g3c.id);
        s.messages.put(m2.id, m2);
        Ptd ptd2 = new Ptd(); ptd2.id = s.nextId(); ptd2.institution = ms.id; ptd2.day = LocalDate.now().plusDays(21).toString();
        ptd2.from = "15:00:00"; ptd2.to = "16:00:00"; ptd2.status = "published";
        PtdTeacher pt2 = new PtdTeacher(); pt2.id = (int) s.nextId(); pt2.teacher = t.id; pt2.room = "Raum 3"; pt2.duration = 15;
        for (int i = 0; i < 4; i++) { Slot sl = new Slot(); sl.id = (int) s.nextId(); sl.time = String.format("15:%02d:00", i * 15); pt2.slots.add(sl); }
        ptd2.teachers.add(pt2); s.ptds.put(ptd2.id, ptd2);
        // A parent in Volksschule Am Bach's parents' association (pto).
        Account pto = s.adult("pto", "pto123", "Karin", "Steiner", "F", "karin.steiner@mail.example", "pto");
        pto.institutions.add(vs.id); pto.pto.add(vs.id);
        s.relate(pto, s.student("Paul", "Steiner", "M", LocalDate.of(2016, 4, 11), vs, g2b));
        return s;
    }

    private void lang(String id, String id2, String name) { Language l = new Language(); l.id = id; l.id2 = id2; l.name = name; languages.put(id, l); }
    private void words(String table) {
        for (String row : table.split("\\|")) {
            String[] w = row.split("=");
            String[] ids = {"de", "en", "tr"};
            for (int i = 0; i < w.length; i++) glossary.computeIfAbsent(ids[i], k -> new HashMap<>()).put(w[i], w[0]);
        }
    }
    private void instance(String code, String name) { Instance i = new Instance(); i.code = code; i.name = name; instances.put(code, i); }
    private Institution institution(String name, String instance) {
        Institution i = new Institution(); i.id = nextId(); i.name = name; i.instance = instance;
        i.config.put("enable_holiday_calendar", "true"); i.config.put("is_kindergarten", "false");
        i.config.put("max_file_size", String.valueOf(10L * 1024 * 1024)); i.config.put("attachment_quota", String.valueOf(50L * 1024 * 1024));
        i.modules.addAll(List.of("emergency", "absence", "lists", "ptd", "homework", "calendar", "recommendations"));
        institutions.put(i.id, i); return i;
    }
    private Group group(Institution i, String name, boolean isClass) { Group g = new Group(); g.id = nextId(); g.institution = i.id; g.name = name; g.isClass = isClass; groups.put(g.id, g); return g; }
    private Account adult(String user, String pw, String first, String last, String sex, String email, String role) {
        Account a = new Account(); a.id = nextId(); a.adult = true; a.registered = true; a.username = user; a.password = pw;
        a.firstname = first; a.lastname = last; a.sex = sex; a.email = email; a.roles.addAll(List.of("user", "adult", role));
        a.languages.add("de"); a.prefs.put("hide_closed_absences", "false"); accounts.put(a.id, a); return a;
    }
    Account student(String first, String last, String sex, LocalDate birthday, Institution i, Group... gs) {
        Account a = new Account(); a.id = nextId(); a.firstname = first; a.lastname = last; a.sex = sex;
        a.birthday = birthday.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli(); a.institutions.add(i.id);
        for (Group g : gs) a.groups.add(g.id);
        a.languages.add("de"); a.prefs.put("hide_closed_absences", "false"); accounts.put(a.id, a); return a;
    }
    void relate(Account parent, Account child) {
        parent.children.add(child.id); child.relatives.add(parent.id); parent.institutions.addAll(child.institutions);
        if (child.primaryContact == null) child.primaryContact = parent.id;
        if (!parent.roles.contains("relative")) parent.roles.add("relative");
    }
    private void code(String c, boolean adult, long student) { Code k = new Code(); k.id = nextId(); k.code = c; k.adult = adult; k.student = student; codes.put(c, k); }
    private Link link(String name, String url, String desc, String cat) {
        Link l = new Link(); l.id = nextId(); l.name = name; l.url = url; l.description = desc; l.category = cat; l.created = System.currentTimeMillis(); return l;
    }
    private void picture(String name, int rgb, Institution i) {
        Attachment a = new Attachment(); a.id = nextId(); a.filename = name; a.mime = "image/png"; a.data = png(rgb); a.open = true;
        attachments.put(a.id, a); i.config.put("branding_logo", String.valueOf(a.id));
    }
    static byte[] png(int rgb) {
        try {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream(); ImageIO.write(img, "png", out); return out.toByteArray();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Seed summary printed by main and named in the README. */
    String describe() {
        StringBuilder b = new StringBuilder();
        for (Account a : accounts.values())
            b.append(a.adult ? "adult   " : "student ").append(a.username == null ? "(not registered)" : a.username + " / " + a.password)
             .append("  ").append(a.name()).append("  roles=").append(a.roles).append("  id=").append(a.id).append('\n');
        for (Code c : codes.values())
            b.append("code    ").append(c.code).append(c.adult ? "  parent code for " : "  student code for ").append(accounts.get(c.student).name()).append('\n');
        return b.toString();
    }

    // ---- lookups ------------------------------------------------------------------------------
    boolean inScope(long institution) { return scope == null || institutions.get(institution).instance.equals(scope); }
    Account byLogin(String login) {
        if (login == null) return null;
        for (Account a : accounts.values())
            if (!a.deleted && a.registered && (login.equalsIgnoreCase(a.username) || login.equalsIgnoreCase(a.email))) return a;
        return null;
    }
    Set<String> instancesOf(Account a) {
        return a.institutions.stream().map(i -> institutions.get(i).instance).collect(Collectors.toCollection(LinkedHashSet::new));
    }
    Set<Long> institutionsIn(Account a, String instance) {
        return a.institutions.stream().filter(i -> institutions.get(i).instance.equals(instance)).collect(Collectors.toCollection(LinkedHashSet::new));
    }
    List<Account> studentsOf(Group g) { return accounts.values().stream().filter(a -> !a.adult && !a.deleted && a.groups.contains(g.id)).collect(Collectors.toList()); }
    /** Groups the user heads or teaches, on the current instance. */
    Set<Long> groupsOfStaff(Account a) {
        Set<Long> s = new LinkedHashSet<>(a.headed); s.addAll(a.taught);
        s.removeIf(g -> !inScope(groups.get(g).institution));
        return s;
    }
    /** Groups a user belongs to: own groups, groups taught or headed, and the children's groups. */
    Set<Long> groupsSeen(Account a) {
        Set<Long> s = new LinkedHashSet<>(a.groups); s.addAll(groupsOfStaff(a));
        for (long c : a.children) s.addAll(accounts.get(c).groups);
        return s;
    }
    /** Students the user (teacher, head or administrator) may address. */
    boolean staffReaches(Account a, Account student) {
        if (student.adult) return false;
        for (long g : student.groups) if (groupsOfStaff(a).contains(g) || a.administered.contains(groups.get(g).institution)) return true;
        return false;
    }
    Set<Long> teachersOf(Account student) {
        Set<Long> s = new LinkedHashSet<>();
        for (long g : student.groups) { Group gr = groups.get(g); if (gr.head != null) s.add(gr.head); s.addAll(gr.teachers); }
        return s;
    }
    Set<Long> headsOf(Account student) {
        Set<Long> s = new LinkedHashSet<>();
        for (long g : student.groups) { Group gr = groups.get(g); if (gr.isClass && gr.head != null) s.add(gr.head); }
        if (s.isEmpty()) s.addAll(teachersOf(student));
        return s;
    }
    /** The students a user acts for: own children, or the user when a student. */
    List<Account> actsFor(Account a) {
        if (!a.adult) return List.of(a);
        return a.children.stream().map(accounts::get).filter(c -> !c.deleted).collect(Collectors.toList());
    }
    static String code(int n, Random r) { StringBuilder b = new StringBuilder(); for (int i = 0; i < n; i++) b.append((char) ('0' + r.nextInt(10))); return b.toString(); }

    // ---- JSON shapes --------------------------------------------------------------------------
    /** Per-response object-id counter ("@REF:n", unique inside one document). */
    static final ThreadLocal<int[]> REFS = ThreadLocal.withInitial(() -> new int[1]);

    static ObjectNode ent(String cls) {
        ObjectNode n = M.createObjectNode();
        if (cls != null) n.put("@class", "at.renvevik.model." + cls);
        n.put("@id", "@REF:" + (++REFS.get()[0]));
        return n;
    }
    static <T> ArrayNode arr(Collection<T> items, Function<T, ?> f) {
        ArrayNode a = M.createArrayNode();
        for (T t : items) { Object v = f.apply(t); if (v != null) a.add(M.valueToTree(v)); }
        return a;
    }
    static ObjectNode obj(Object... kv) {
        ObjectNode n = M.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) n.set((String) kv[i], M.valueToTree(kv[i + 1]));
        return n;
    }
    static long wallMillis(String wall) { return LocalDateTime.parse(wall, WALL).toInstant(ZoneOffset.UTC).toEpochMilli(); }

    ObjectNode institution(long id, boolean withConfig) {
        Institution i = institutions.get(id);
        ObjectNode n = ent(null); n.put("id", i.id); n.put("name", i.name);
        if (withConfig) n.set("config", arr(i.config.entrySet(), e -> { ObjectNode c = ent(null); c.put("key", e.getKey()); c.put("value", e.getValue()); return c; }));
        return n;
    }
    ObjectNode group(long id) {
        Group g = groups.get(id);
        ObjectNode n = ent(g.isClass ? "Class" : "CommunicationGroup");
        n.put("id", g.id); n.put("name", g.name); n.set("institution", institution(g.institution, false));
        return n;
    }
    ArrayNode groupsNode(Collection<Long> ids) { return arr(ids, this::group); }

    /** level 0: names only; 1: as a reference in lists (students with groups and relatives); 2: the user itself. */
    ObjectNode person(long id, int level) {
        Account a = accounts.get(id);
        ObjectNode n = ent(a.adult ? "Adult" : "Student");
        n.put("id", a.id); n.put("type", a.adult ? "A" : "S");
        n.put("firstname", a.firstname); n.put("lastname", a.lastname); n.put("firstName", a.firstname); n.put("lastName", a.lastname);
        n.put("sex", a.sex); n.put("gender", a.sex); n.put("titleFirst", a.titleFirst); n.put("titleLast", a.titleLast);
        if (level >= 2 && a.username != null) n.put("username", a.username);
        if (!a.adult) {
            n.put("registered", a.registered); n.put("birthday", a.birthday);
            n.set("communicationGroups", groupsNode(a.groups));
            if (level >= 1) {
                n.set("relatives", arr(a.relatives, r -> person(r, 0)));
                if (a.primaryContact != null) n.set("primaryContact", person(a.primaryContact, 0));
            }
        } else if (level >= 1) {
            n.set("administeredInstitutions", arr(a.administered, i -> institution(i, false)));
        }
        if (level >= 2) {
            ArrayNode contacts = M.createArrayNode();
            if (a.email != null) { ObjectNode c = ent("ContactEmail"); c.put("type", "E"); c.put("address", a.email); contacts.add(c); }
            if (a.phone != null) { ObjectNode c = ent("ContactPhone"); c.put("type", "P"); c.put("phoneNumber", a.phone); c.put("smsCapable", a.smsCapable); contacts.add(c); }
            n.set("contacts", contacts);
            n.set("preferences", arr(a.prefs.entrySet(), e -> obj("key", e.getKey(), "value", e.getValue())));
            n.set("assignedToInstitutions", arr(a.institutions, i -> inScope(i) ? institution(i, true) : null));
            n.set("languagesUnderstood", arr(a.languages, this::language));
            if (a.adult) {
                n.set("administeredInstitutions", arr(a.administered, i -> inScope(i) ? institution(i, false) : null));
                n.set("communicationGroups", arr(groupsOfStaff(a), g -> inScope(groups.get(g).institution) ? group(g) : null));
                n.set("students", arr(a.children, c -> person(c, 1)));
                n.set("primaryContactFor", arr(a.children, c -> accounts.get(c).primaryContact != null && accounts.get(c).primaryContact == a.id ? person(c, 0) : null));
                n.set("taughtClasses", arr(a.taught, g -> groups.get(g).isClass && inScope(groups.get(g).institution) ? group(g) : null));
                n.set("headedCommGroups", arr(a.headed, g -> inScope(groups.get(g).institution) ? group(g) : null));
            }
        }
        return n;
    }
    ObjectNode language(String id) {
        Language l = languages.get(id);
        ObjectNode n = ent(null); n.put("id", l.id); n.put("id2", l.id2); n.put("name", l.name); return n;
    }
    ObjectNode attachment(long id) {
        Attachment a = attachments.get(id);
        ObjectNode n = ent(null); n.put("id", a.id); n.put("filename", a.filename); n.put("mimetype", a.mime); return n;
    }

    /** A message as the viewer may see it: the sender sees every recipient's state, others only their own. */
    ObjectNode message(Message m, long viewer) {
        boolean own = m.sender == viewer;
        Account v = accounts.get(viewer);
        String cls = "M".equals(m.type) ? "NormalMessage" : "E".equals(m.type) ? "EmergencyMessage" : "SickLeaveMessage";
        ObjectNode n = ent(cls);
        n.put("id", m.id); n.put("type", m.type); n.set("sender", person(m.sender, 1)); n.put("created", m.created);
        Function<Collection<Long>, ArrayNode> people = ids -> arr(ids, p -> own || p == viewer ? person(p, 1) : null);
        n.set("recipients", people.apply(m.recipients));
        n.set("readBy", people.apply(m.readBy.keySet()));
        n.set("acknowledgedBy", people.apply(m.ackBy.keySet()));
        n.set("deletedBy", people.apply(m.deletedBy));
        n.put("acknowledgementRequested", m.ackRequested); n.put("feedbackMode", m.feedbackMode);
        n.set("feedback", arr(m.feedback.entrySet(), e -> {
            if (!own && e.getKey() != viewer) return null;
            ObjectNode f = ent(null); f.put("id", m.id * 1000 + e.getKey() % 1000); f.set("person", person(e.getKey(), 1)); f.put("feedback", e.getValue()); return f;
        }));
        n.set("adultCanAnswer", arr(m.recipients, p -> accounts.get(p).adult && (own || p == viewer) ? person(p, 0) : null));
        n.set("attachments", arr(m.attachments, this::attachment));
        boolean staff = v.roles.contains("teacher") || v.roles.contains("administration");
        n.set("students", arr(m.students, s -> own || staff || v.children.contains(s) || s == viewer ? person(s, 1) : null));
        n.set("ccs", arr(m.ccs, c -> person(c, 1)));
        if ("M".equals(m.type)) {
            n.put("subject", m.subject); n.put("details", m.details);
            n.set("regardsCommGroups", groupsNode(m.regardsGroups));
            n.set("regardsInstitutions", arr(m.regardsInstitutions, i -> institution(i, false)));
        } else {
            n.put("reason", m.reason); n.put("details", m.details);
            if ("S".equals(m.type)) { n.put("von", m.von); n.put("bis", m.bis); n.put("finalBis", m.finalBis); n.put("excused", m.excused); }
        }
        return n;
    }

    ObjectNode event(Event e, Account viewer) {
        ObjectNode n = ent(null);
        n.put("id", e.id); n.put("title", e.title); n.put("startDate", wallMillis(e.start)); n.put("endDate", e.end == null ? null : wallMillis(e.end));
        n.put("allDay", e.allDay); n.put("absenceDay", e.absenceDay);
        List<String> kids = new ArrayList<>();
        for (long c : viewer.children) { Account k = accounts.get(c); if (e.groups.isEmpty() ? k.institutions.contains(e.institution) : !Collections.disjoint(k.groups, e.groups)) kids.add(k.firstname); }
        n.put("regardsChildren", kids.isEmpty() ? null : String.join(", ", kids));
        return n;
    }
    ObjectNode homework(HomeWork h) {
        ObjectNode n = ent(null);
        n.put("id", h.id); n.put("text", h.text); n.put("due", h.due); n.put("created", h.created); n.put("responseRequested", h.responseRequested);
        n.set("communicationGroup", group(h.group)); n.set("owner", person(h.owner, 1));
        n.set("responses", arr(h.responses, this::answer));
        n.set("attachments", arr(h.attachments, this::attachment));
        return n;
    }
    ObjectNode answer(Answer a) {
        ObjectNode n = ent(null); n.put("id", a.id); n.put("created", a.created);
        n.set("responder", person(a.responder, 0)); n.set("student", person(a.student, 0)); return n;
    }
    /** A list for the viewer; forStudent (a child id) fills haveResponded and freeResponses for that child. */
    ObjectNode list(SchoolList l, Long forStudent) {
        ObjectNode n = ent(null);
        n.put("id", l.id); n.put("name", l.name); n.put("description", l.description); n.put("deadline", l.deadline);
        n.put("maxResponsesPerResponder", l.maxPerResponder); n.put("responderType", l.responderType);
        if (l.group != null) n.set("communicationGroup", group(l.group));
        if (l.institution != null) n.set("institution", institution(l.institution, false));
        n.set("owner", person(l.owner, 1));
        n.set("options", arr(l.options, o -> {
            ObjectNode on = ent(null);
            on.put("id", o.id); on.put("name", o.name); on.put("description", o.description); on.put("maxResponses", o.max);
            on.put("freeResponses", Math.max(0, o.max - o.responses.size()));
            on.put("haveResponded", forStudent != null && o.responses.stream().anyMatch(r -> r.student == forStudent));
            on.set("responses", arr(o.responses, r -> {
                ObjectNode rn = ent(null); rn.put("id", r.id); rn.put("created", r.created);
                rn.set("responder", person("student".equals(l.responderType) ? r.student : r.responder, 0)); rn.set("author", person(r.responder, 0)); return rn;
            }));
            return on;
        }));
        n.set("attachments", arr(l.attachments, this::attachment));
        return n;
    }
    ObjectNode slot(Ptd p, PtdTeacher t, Slot s) {
        return obj("id", s.id, "time", s.time, "parentTeacherDayId", p.id, "teacherInfoId", t.id,
                "relativeId", s.relative, "studentId", s.student, "break", s.isBreak);
    }
    /** A parent-teacher day as the viewer sees it: teachers of the viewer's children, or the viewer's own table. */
    ObjectNode ptd(Ptd p, Account v) {
        ObjectNode n = obj("id", p.id, "day", p.day, "from", p.from, "to", p.to, "publishStatus", p.status);
        ArrayNode ts = M.createArrayNode();
        for (PtdTeacher t : p.teachers) {
            boolean staff = t.teacher == v.id || v.administered.contains(p.institution);
            List<Account> kids = (staff ? accounts.values().stream().filter(k -> !k.adult && !k.deleted && k.institutions.contains(p.institution)) : actsFor(v).stream())
                    .filter(k -> teachersOf(k).contains(t.teacher)).collect(Collectors.toList());
            if (kids.isEmpty() && !staff) continue;
            Account teacher = accounts.get(t.teacher);
            ObjectNode tn = obj("id", t.id, "room", t.room, "breaksNumber", t.breaks, "timeSlotDuration", t.duration,
                    "teacher", obj("id", teacher.id, "firstName", teacher.firstname, "lastName", teacher.lastname, "titleFirst", teacher.titleFirst));
            tn.set("timeSlots", arr(t.slots, s -> {
                ObjectNode sn = slot(p, t, s);
                if (!staff && s.relative != 0 && s.relative != v.id) { sn.put("relativeId", -1); sn.put("studentId", -1); }   // taken by someone else
                return sn;
            }));
            tn.set("students", arr(kids, k -> obj("id", k.id, "firstName", k.firstname, "lastName", k.lastname)));
            tn.set("additional", arr(staff ? t.slots : List.<Slot>of(), s -> s.relative == 0 ? null : obj("ptdId", p.id, "teacherInfoId", t.id,
                    "relative", obj("id", s.relative, "firstName", accounts.get(s.relative).firstname, "lastName", accounts.get(s.relative).lastname),
                    "student", obj("id", s.student, "firstName", accounts.get(s.student).firstname, "lastName", accounts.get(s.student).lastname))));
            ts.add(tn);
        }
        n.set("ptdTeachers", ts);
        return n;
    }
    ObjectNode linkList(LinkList l) {
        ObjectNode n = ent(null);
        n.put("id", l.id); n.put("name", l.name); n.set("institution", institution(l.institution, false));
        n.set("assignedTo", groupsNode(l.groups)); n.set("maintainedBy", arr(l.maintainers, p -> person(p, 1)));
        n.set("links", arr(l.links, k -> obj("id", k.id, "name", k.name, "url", k.url, "description", k.description,
                "category", k.category, "created", k.created, "callCount", k.calls)));
        return n;
    }
}
