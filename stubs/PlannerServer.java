// Stand-in for the planner web service, which cannot be had here. It keeps in memory what the
// client sends, starting from a seed file (stubs/seed.txt) of people, categories and groups, and
// answers on the four paths the client posts to (the panels' SendWeb… methods and
// ScheduleOnline.Synchronize) in the form the client's parsers read. Start: java -cp target/classes PlannerServer PORT [SEED]
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PlannerServer
{
    /** form field of contact_create.php → element of contact_response */
    static final String[][] kContactFields = {
        {"fname", "firstname"}, {"mname", "mid_initial"}, {"lname", "lastname"}, {"company", "company"},
        {"title", "title"}, {"phone1", "w_phone"}, {"phone2", "h_phone"}, {"cellphone", "cell_phone"},
        {"pager", "pager"}, {"fax", "fax_no"}, {"email", "home_email"}, {"work_adr", "w_address"},
        {"work_city", "w_city"}, {"work_state", "w_state"}, {"work_zip", "w_zip"}, {"work_ctry", "w_country"},
        {"home_adr", "h_address"}, {"home_city", "h_city"}, {"home_state", "h_state"}, {"home_zip", "h_zip"},
        {"home_ctry", "h_country"}, {"note", "note"}, {"wemail", "work_email"}, {"url1", "w_url"},
        {"url2", "h_url"}, {"addr_spouse", "spouse"}, {"birthday", "birth_date"},
        {"anniversary", "anniversary_date"}, {"default_email", "default_email"}
    };
    static final String[] kDays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    static final String[] kOrdinals = {"first", "second", "third", "fourth", "fifth"};
    static final String[] kWeekdays = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    static class Group
    {
        long id, owner;
        String type, name, description;
        Map<Long, String> departments = new LinkedHashMap<>();
        List<String[]> members = new ArrayList<>();     // person id, role, department ids
    }

    final Map<Long, String[]> people = new HashMap<>();                 // first, last, e-mail
    final Map<String, Map<Long, String>> categories = new HashMap<>();  // "contact" or "todo"
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<Long, Map<String, String>> contacts = new LinkedHashMap<>();
    final Map<Long, Map<String, String>> todos = new LinkedHashMap<>();
    final Map<Long, List<String>> comments = new HashMap<>();
    final Map<Long, Element> events = new LinkedHashMap<>();
    final Map<Long, Long> eventOwners = new HashMap<>();
    long nextID = 1000;

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = Start(port, args.length > 1 ? args[1] : "stubs/seed.txt");
        System.out.println("Planner stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /**
     * Serves the four paths on localhost; port 0 takes a free one.
     */
    public static HttpServer Start(int port, String seedPath) throws IOException
    {
        PlannerServer planner = new PlannerServer();
        planner.Seed(seedPath);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String[] paths = {"/contact_create.php", "/create_todo.php", "/update_todoppl.php", "/scheduleonline_api.php"};
        for (String path : paths)
            server.createContext(path, planner::Handle);
        server.start();
        return server;
    }

    void Seed(String seedPath) throws IOException
    {
        categories.put("contact", new LinkedHashMap<>());
        categories.put("todo", new LinkedHashMap<>());
        for (String line : Files.readAllLines(Paths.get(seedPath)))
        {
            String[] f = line.split("\\|", -1);
            if (line.startsWith("person|"))
                people.put(Long.parseLong(f[1]), new String[] {f[2], f[3], f[4]});
            else if (line.startsWith("contact_category|") || line.startsWith("todo_category|"))
                categories.get(f[0].replace("_category", "")).put(Long.parseLong(f[1]), f[2]);
            else if (line.startsWith("group|"))
            {
                Group g = new Group();
                g.id = Long.parseLong(f[1]);
                g.type = f[2];
                g.name = f[3];
                g.description = f[4];
                g.owner = Long.parseLong(f[5]);
                groups.put(g.id, g);
            }
            else if (line.startsWith("department|"))
                groups.get(Long.parseLong(f[1])).departments.put(Long.parseLong(f[2]), f[3]);
            else if (line.startsWith("member|"))
                groups.get(Long.parseLong(f[1])).members.add(new String[] {f[2], f[3], f[4]});
        }
    }

    void Handle(HttpExchange exchange) throws IOException
    {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String path = exchange.getRequestURI().getPath();
        String answer;
        try
        {
            answer = path.equals("/scheduleonline_api.php") ? Api(body.substring(body.indexOf('<'))) : Form(path, Fields(body));
        }
        catch (Exception e)
        {
            answer = "<error>" + Xml(String.valueOf(e)) + "</error>";
        }
        byte[] bytes = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    static Map<String, String> Fields(String body)
    {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    String Form(String path, Map<String, String> form)
    {
        if (path.equals("/contact_create.php"))
        {
            if (form.get("submitType").equals("Add"))
                contacts.put(nextID++, form);
            else if (contacts.containsKey(Long.valueOf(form.get("addr_id"))))
                contacts.get(Long.valueOf(form.get("addr_id"))).putAll(form);
        }
        else if (path.equals("/create_todo.php"))
        {
            comments.put(nextID, new ArrayList<>());
            todos.put(nextID++, form);
        }
        else
        {
            Long id = Long.valueOf(form.get("todo_id"));
            if (todos.containsKey(id))
            {
                todos.get(id).put("status", form.get("status"));
                if (form.get("comment").length() > 0)
                    comments.get(id).add(form.get("comment"));
            }
        }
        return "<result>ok</result>";
    }

    String Api(String xml) throws Exception
    {
        Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        long user = Long.parseLong(request.getAttribute("p_id"));
        StringBuilder out = new StringBuilder("<scheduleonline_api_response>");
        for (Node node = request.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (!(node instanceof Element))
                continue;
            Element command = (Element)node;
            switch (command.getTagName())
            {
            case "contact_delete":
                contacts.remove(Long.valueOf(command.getAttribute("contact_id")));
                break;
            case "todo_delete":
                todos.remove(Long.valueOf(command.getAttribute("todo_id")));
                break;
            case "scheduling_delete":
                events.remove(Long.valueOf(command.getAttribute("id")));
                break;
            case "group_delete":
                groups.remove(Long.valueOf(command.getAttribute("group_id")));
                break;
            case "scheduling_create":
                eventOwners.put(nextID, user);
                events.put(nextID++, command);
                break;
            case "category_query_b":
                for (Map.Entry<Long, String> c : categories.get(command.getAttribute("type")).entrySet())
                    out.append("<category id='").append(c.getKey()).append("'>").append(B64(c.getValue())).append("</category>");
                break;
            case "contact_query_b":
                for (Map.Entry<Long, Map<String, String>> c : contacts.entrySet())
                    if (Long.parseLong(c.getValue().get("p_id")) == user)
                        Contact(out, c.getKey(), c.getValue());
                break;
            case "todo_query_b":
                for (Map.Entry<Long, Map<String, String>> t : todos.entrySet())
                    ToDo(out, t.getKey(), t.getValue(), user);
                break;
            case "scheduling_query_b":
                for (Map.Entry<Long, Element> e : events.entrySet())
                    Event(out, e.getKey(), e.getValue(), user, command.getAttribute("start_search"));
                break;
            case "group_query_b":
                for (Group g : groups.values())
                    Group(out, g, user);
                break;
            default:
                break;
            }
        }
        return out.append("</scheduleonline_api_response>").toString();
    }

    static String B64(String text)
    {
        return Base64.getEncoder().encodeToString(String.valueOf(text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }

    static String Xml(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }

    static void Tag(StringBuilder out, String tag, Object text)
    {
        out.append('<').append(tag).append('>').append(text).append("</").append(tag).append('>');
    }

    /** The person with this e-mail, or 0. */
    long PersonByEmail(String email)
    {
        for (Map.Entry<Long, String[]> p : people.entrySet())
            if (p.getValue()[2].equalsIgnoreCase(email))
                return p.getKey();
        return 0;
    }

    String[] Person(long id)
    {
        return people.getOrDefault(id, new String[] {"", "", ""});
    }

    void Contact(StringBuilder out, long id, Map<String, String> c)
    {
        out.append("<contact_response>");
        Tag(out, "id", B64(String.valueOf(id)));
        for (String[] field : kContactFields)
            Tag(out, field[1], B64(c.get(field[0])));
        long person = PersonByEmail(c.get("h".equals(c.get("default_email")) ? "email" : "wemail"));
        Tag(out, "people_id", B64(String.valueOf(person)));
        String cat = c.get("contact_cat");
        if (!"NULL".equals(cat) && categories.get("contact").containsKey(Long.valueOf(cat)))
            out.append("<category id='").append(cat).append("'>").append(B64(categories.get("contact").get(Long.valueOf(cat)))).append("</category>");
        out.append("<self_assigned/>").append(person > 0 ? "<authorized/>" : "").append("</contact_response>");
    }

    void ToDo(StringBuilder out, long id, Map<String, String> t, long user)
    {
        long owner = Long.parseLong(t.get("p_id"));
        String[] assignees = t.get("assignees").isEmpty() ? new String[0] : t.get("assignees").split(",");
        boolean shared = owner != user;
        boolean mine = owner == user;
        for (String a : assignees)
        {
            shared |= Long.parseLong(a) != owner;
            mine |= Long.parseLong(a) == user;
        }
        if (!mine)
            return;
        String cat = t.get("todo_cat");
        out.append("<todo_response priority='").append(Xml(t.get("priority"))).append("' status='").append(Xml(t.get("status"))).append("'");
        if (!"NULL".equals(cat) && categories.get("todo").containsKey(Long.valueOf(cat)))
            out.append(" category='").append(Xml(categories.get("todo").get(Long.valueOf(cat)))).append("'");
        out.append(">");
        Tag(out, "id", id);
        Tag(out, "start_date", t.get("start_date"));
        Tag(out, "due_date", t.get("due_date"));
        Tag(out, "reminder", t.get("reminder"));
        Tag(out, "topic", B64(t.get("topic")));
        Tag(out, "description", B64(t.get("description")));
        out.append(shared ? "<shared/>" : "<self_assigned/>");
        for (String a : assignees)
        {
            String[] p = Person(Long.parseLong(a));
            out.append("<assignee>");
            Tag(out, "people_id", a);
            Tag(out, "fname", B64(p[0]));
            Tag(out, "lname", B64(p[1]));
            Tag(out, "email_name", B64(p[2]));
            out.append("</assignee>");
        }
        for (String c : comments.get(id))
            Tag(out, "comment", B64(c));
        out.append("</todo_response>");
    }

    static String Child(Element e, String tag)
    {
        NodeList list = e.getElementsByTagName(tag);
        return list.getLength() > 0 ? list.item(0).getTextContent() : null;
    }

    /** "h:m:AM" (hour 0–11) to minutes after midnight */
    static int Minutes(String time)
    {
        String[] f = time.split(":");
        return Integer.parseInt(f[0]) * 60 + Integer.parseInt(f[1]) + (f[2].equals("PM") ? 720 : 0);
    }

    /** minutes after midnight to "hh:mm AM" */
    static String Time(int minutes)
    {
        minutes %= 1440;
        int hour = minutes / 60 % 12;
        return String.format("%02d:%02d %s", hour == 0 ? 12 : hour, minutes % 60, minutes < 720 ? "AM" : "PM");
    }

    static String Describe(String recurrence, String end)
    {
        String[] r = recurrence.split("\\|");
        int kind = Integer.parseInt(r[0]);
        if (kind == 0)
            return "Single Occurrence";
        int n = Integer.parseInt(r[kind == 3 ? r.length - 1 : 1]);
        String every = "every " + (n == 1 ? "" : n + " ") + new String[] {"", "day", "week", "month", "year"}[kind] + (n == 1 ? "" : "s");
        if (kind == 2)
            for (int i = 0; i < 7; i++)
                every += r[2].charAt(i) == '1' ? (every.contains(" on ") ? ", " : " on ") + kDays[i] : "";
        if (kind == 3)
            every = (r[1].equals("1") ? "day " + r[2] : "the " + kOrdinals[Integer.parseInt(r[2]) - 1] + " " + kWeekdays[Integer.parseInt(r[3]) - 1]) + " of " + every;
        return Character.toUpperCase(every.charAt(0)) + every.substring(1) + " until " + end;
    }

    void Event(StringBuilder out, long id, Element ev, long user, String startSearch) throws ParseException
    {
        long owner = eventOwners.get(id);
        NodeList attendees = ev.getElementsByTagName("attendees");
        boolean mine = owner == user, shared = owner != user;
        long[] ids = new long[attendees.getLength()];
        for (int i = 0; i < ids.length; i++)
        {
            Element a = (Element)attendees.item(i);
            ids[i] = Long.parseLong(a.getAttribute("id"));
            if (ids[i] == 0)
                ids[i] = PersonByEmail(a.getTextContent());
            mine |= ids[i] == user;
            shared |= ids[i] != owner;
        }
        boolean allDay = ev.getElementsByTagName("all_day").getLength() > 0;
        int start = allDay ? 0 : Minutes(Child(ev, "start_time"));
        int duration = 0;
        for (String[] unit : new String[][] {{"day", "1440"}, {"hour", "60"}, {"minute", "1"}})
            if (Child(ev, unit[0]) != null)
                duration += Integer.parseInt(Child(ev, unit[0])) * Integer.parseInt(unit[1]);
        SimpleDateFormat dateFmt = new SimpleDateFormat("M/d/yyyy");
        dateFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        long end = dateFmt.parse(Child(ev, "end_date")).getTime() + (allDay ? 0 : (start + duration) % 1440 * 60000L);
        if (!mine || (startSearch.length() > 0 && end <= Search(startSearch)))
            return;

        out.append("<scheduling_response type='").append(ev.getAttribute("type")).append("'>");
        Tag(out, "id", id);
        Tag(out, "topic", B64(Child(ev, "topic")));
        Tag(out, "description", B64(Child(ev, "description")));
        Tag(out, "start_date", Child(ev, "start_date"));
        Tag(out, "end_date", Child(ev, "end_date"));
        if (allDay)
            out.append("<all_day/>");
        else
        {
            Tag(out, "start_time", Time(start));
            Tag(out, "end_time", Time(start + duration));
        }
        out.append("<duration>");
        Tag(out, "day", duration / 1440);
        Tag(out, "hour", duration % 1440 / 60);
        Tag(out, "minute", duration % 60);
        out.append("</duration>");
        String recurrence = Child(ev, "recurrence");
        Element occurrence = (Element)ev.getElementsByTagName("occurrence").item(0);
        out.append("<occurrence every='").append(occurrence.getAttribute("every")).append("'>");
        Tag(out, "num_occurrence", Child(ev, "num_occurrence"));
        Tag(out, "recurrence", Xml(recurrence));
        for (int i = 0; recurrence.startsWith("2|") && i < 7; i++)
            if (recurrence.split("\\|")[2].charAt(i) == '1')
                Tag(out, "weekday", kDays[i]);
        out.append("</occurrence>");
        Tag(out, "scheduling_occurrence", Xml(Describe(recurrence, Child(ev, "end_date"))));
        String group = Child(ev, "group_id");
        if (group != null)
        {
            Tag(out, "group_id", group);
            Group g = groups.get(Long.valueOf(group));
            Tag(out, "group", B64(g == null ? "" : g.name));
        }
        String[] p = Person(owner);
        out.append("<owner id='").append(owner).append("' fname='").append(B64(p[0])).append("' lname='").append(B64(p[1])).append("'>").append(B64(p[2])).append("</owner>");
        for (int i = 0; i < ids.length; i++)
        {
            p = Person(ids[i]);
            out.append("<attendees id='").append(ids[i]).append("' fname='").append(B64(p[0])).append("' lname='").append(B64(p[1])).append("'>");
            out.append(Xml(attendees.item(i).getTextContent())).append("</attendees>");
        }
        for (String flag : new String[] {"automail", "private"})
            if (ev.getElementsByTagName(flag).getLength() > 0)
                out.append('<').append(flag).append("/>");
        out.append(shared ? "<shared/>" : "<self_assigned/>");
        for (String interval : new String[] {"reminder", "autodel"})
        {
            Element e = (Element)ev.getElementsByTagName(interval).item(0);
            if (e != null)
                out.append('<').append(interval).append(" interval_type='").append(e.getAttribute("interval_type")).append("'>")
                    .append(e.getTextContent()).append("</").append(interval).append('>');
        }
        out.append("</scheduling_response>");
    }

    static long Search(String startSearch) throws ParseException
    {
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return fmt.parse(startSearch).getTime();
    }

    void Group(StringBuilder out, Group g, long user)
    {
        String role = g.owner == user ? "owner" : null;
        for (String[] m : g.members)
            if (role == null && Long.parseLong(m[0]) == user)
                role = m[1];
        if (role == null)
            return;
        out.append("<group_response type='").append(g.type).append("'>");
        Tag(out, "id", g.id);
        Tag(out, "priority", role);
        Tag(out, "name", B64(g.name));
        Tag(out, "description", B64(g.description));
        for (Map.Entry<Long, String> d : g.departments.entrySet())
            out.append("<department id='").append(d.getKey()).append("'>").append(B64(d.getValue())).append("</department>");
        out.append("<owner>");
        Person(out, g.owner);
        out.append("</owner>");
        for (String[] m : g.members)
        {
            out.append("<member priority='").append(m[1]).append("'>");
            Person(out, Long.parseLong(m[0]));
            out.append("<authorized/>");
            for (String d : m[2].isEmpty() ? new String[0] : m[2].split(","))
                out.append("<dept id='").append(d).append("'>").append(B64(g.departments.get(Long.valueOf(d)))).append("</dept>");
            out.append("</member>");
        }
        out.append("</group_response>");
    }

    void Person(StringBuilder out, long id)
    {
        String[] p = Person(id);
        Tag(out, "people_id", id);
        Tag(out, "firstname", B64(p[0]));
        Tag(out, "lastname", B64(p[1]));
        Tag(out, "email_name", B64(p[2]));
    }
}
