/*
 * Part of the stand-in for the diagnosis server (not available here): one command of the text
 * protocol, registered on DiagnosisServer under its "gg`cc" key (e.g. "02`11" for "@01`02`11`").
 */
package host.server;

/**
 * Computes the reply to one request. The returned text is the part after the header, e.g.
 * "OK|01021100" or "NOK|01021415"; the server sends it as "@01`gg`cc`" + text + "$". null sends
 * nothing (a handler that answers otherwise, e.g. with binary frames, writes to the connection
 * itself).
 */
public interface CommandHandler {

    String handle(Connection connection, Request request);

    /** A success reply: "OK|code" followed by the given fields. */
    static String ok(String code, String... fields) {
        StringBuilder reply = new StringBuilder("OK|").append(code);
        for (String field : fields) {
            reply.append('|').append(field == null ? "" : field);
        }
        return reply.toString();
    }

    /** A failure reply: "NOK|code" (DataParseUtil.parseSocketResult reads "NOK" as failure). */
    static String nok(String code) {
        return "NOK|" + code;
    }
}
