/*
 * Part of the stand-in for the diagnosis server (not available here): one request as the app
 * sends it, "@01`gg`cc`f1|f2..." (the "$" that ends it already removed).
 */
package host.server;

public final class Request {

    private final String header;
    private final String params;

    private Request(String header, String params) {
        this.header = header;
        this.params = params;
    }

    /** Parses "@01`gg`cc`params"; null when the text has no such header. */
    static Request parse(String text) {
        if (text.length() < 10 || !text.startsWith("@01`") || text.charAt(6) != '`' || text.charAt(9) != '`') {
            return null;
        }
        return new Request(text.substring(0, 10), text.substring(10));
    }

    /** "@01`gg`cc`", the header a reply starts with. */
    public String getHeader() {
        return header;
    }

    /** "gg`cc", the key handlers are registered under. */
    public String getKey() {
        return header.substring(4, 9);
    }

    /** Everything after the header. */
    public String getParams() {
        return params;
    }

    /** The "|"-separated fields after the header, empty ones kept ("" gives one empty field). */
    public String[] getFields() {
        return params.split("\\|", -1);
    }
}
