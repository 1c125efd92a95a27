// Stand-in for the HR web service the app talks to: the REST service .../API/EMSWebAPI/<operation>, the SOAP
// service .../EMSWebService.asmx and the PDF files it hands out, on the JDK's HTTP server bound to 127.0.0.1.
// Every answer is computed by Store from its in-memory data (seeded from seed.json) and the request.
package hrserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HrServer
{
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String PREFIX = "(?:[\\w.-]+:)?";
    private static final Pattern METHOD = Pattern.compile("<" + PREFIX + "Body\\b[^>]*>\\s*<" + PREFIX + "([\\w.-]+)", Pattern.DOTALL);
    private static final Pattern NUMERIC_REF = Pattern.compile("&#(x?)([0-9a-fA-F]+);");
    private static final String[] SOAP_FIELDS = {"Token", "CCode", "ProcedureName", "MobNo", "OTPNo", "smsType",
            "userCode", "password", "empCode", "empID", "oldPassword", "newPassword"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;

    private HrServer(HttpServer server, ExecutorService executor, Store store)
    {
        this.server = server;
        this.executor = executor;
        this.store = store;
    }

    public static void main(String[] args)
    {
        HrServer hrServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("HR stand-in server running at " + hrServer.base());
    }

    /** Starts a server with a fresh store on 127.0.0.1:port (0 = any free port). */
    public static HrServer start(int port)
    {
        try
        {
            Store store = new Store(new String(readAll(HrServer.class.getResourceAsStream("seed.json")), UTF8));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable runnable)
                {
                    Thread thread = new Thread(runnable, "hrserver");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            final HrServer hrServer = new HrServer(server, executor, store);
            server.createContext("/", new HttpHandler()
            {
                @Override
                public void handle(HttpExchange exchange) throws IOException
                {
                    try
                    {
                        hrServer.serve(exchange);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
                    }
                    finally
                    {
                        exchange.close();
                    }
                }
            });
            server.setExecutor(executor);
            server.start();
            return hrServer;
        }
        catch (Exception e)
        {
            throw new IllegalStateException("HR stand-in server could not start", e);
        }
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public String base()
    {
        return "http://127.0.0.1:" + port();
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The OTP that sendSMSS last recorded for this mobile number, or null. */
    public String lastOtp(String mobile)
    {
        return store.lastOtp(mobile);
    }

    private void serve(HttpExchange exchange) throws Exception
    {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if ("POST".equals(method) && path.endsWith(".asmx"))
        {
            send(exchange, 200, "text/xml; charset=utf-8", soap(new String(body, UTF8)).getBytes(UTF8));
            return;
        }
        if ("GET".equals(method) && path.startsWith("/pdf/") && path.endsWith(".pdf"))
        {
            byte[] pdf = store.pdf(path.substring(5, path.length() - 4));
            if (pdf == null)
            {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(UTF8));
            }
            else
            {
                send(exchange, 200, "application/pdf", pdf);
            }
            return;
        }
        Map<String, String> in = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        if ("POST".equals(method))
        {
            parseForm(new String(body, UTF8), in);
        }
        else
        {
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
            {
                in.put(header.getKey(), header.getValue().isEmpty() ? "" : header.getValue().get(0));
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String json = store.rest(path.substring(path.lastIndexOf('/') + 1), in, host == null ? "127.0.0.1:" + port() : host);
        if (json == null)
        {
            send(exchange, 404, "application/json; charset=utf-8", "[{\"Error\":\"Unknown operation\"}]".getBytes(UTF8));
        }
        else
        {
            send(exchange, 200, "application/json; charset=utf-8", json.getBytes(UTF8));
        }
    }

    /** Runs one SOAP call: parses the body's method element by local names, answers in the ASMX shape. */
    private String soap(String xml) throws Exception
    {
        Matcher matcher = METHOD.matcher(xml);
        String method = matcher.find() ? matcher.group(1) : "";
        Map<String, String> in = new TreeMap<String, String>();
        for (String name : SOAP_FIELDS)
        {
            String value = element(xml, name);
            if (value != null)
            {
                in.put(name, unescape(value).trim());
            }
        }
        String json = store.soap(method, in, strings(element(xml, "ParamKey")), strings(element(xml, "ParamKValue")));
        String escaped = json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
                + method + "Response xmlns=\"http://service-host.example/\"><" + method + "Result>" + escaped + "</" + method
                + "Result></" + method + "Response></soap:Body></soap:Envelope>";
    }

    /** Content of the first element with this local name ("" when self-closed), or null. */
    private static String element(String xml, String name)
    {
        Matcher matcher = Pattern.compile("<" + PREFIX + name + "\\b[^>]*?(?:/>|>(.*?)</" + PREFIX + name + "\\s*>)",
                Pattern.DOTALL).matcher(xml);
        if (!matcher.find())
        {
            return null;
        }
        return matcher.group(1) == null ? "" : matcher.group(1);
    }

    /** The <string> values of a list element, in order. */
    private static List<String> strings(String list)
    {
        List<String> values = new ArrayList<String>();
        if (list != null)
        {
            Matcher matcher = Pattern.compile("<" + PREFIX + "string\\b[^>]*?(?:/>|>(.*?)</" + PREFIX + "string\\s*>)",
                    Pattern.DOTALL).matcher(list);
            while (matcher.find())
            {
                values.add(matcher.group(1) == null ? "" : unescape(matcher.group(1)).trim());
            }
        }
        return values;
    }

    private static String unescape(String text)
    {
        Matcher matcher = NUMERIC_REF.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find())
        {
            int code = Integer.parseInt(matcher.group(2), matcher.group(1).isEmpty() ? 10 : 16);
            matcher.appendReplacement(out, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        matcher.appendTail(out);
        return out.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static void parseForm(String body, Map<String, String> into) throws UnsupportedEncodingException
    {
        for (String pair : body.split("&"))
        {
            if (!pair.isEmpty())
            {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
