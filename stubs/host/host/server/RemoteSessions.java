/*
 * Part of the stand-in for the diagnosis server (not available here): remote assistance. One
 * client makes a key, another pairs with it by that key, and the server relays hex data between
 * the two and pushes the state changes. Replies and codes follow what MainViewModel's
 * dealRemote*Res handlers and ServerResultInfo read.
 */
package host.server;

import static host.server.CommandHandler.nok;
import static host.server.CommandHandler.ok;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RemoteSessions {

    /** Connection attribute: the session the client is in (as the key's maker or its partner). */
    private static final String SESSION = "remote.session";

    /** One key: the client that made it and the client that checked it (null until then). */
    private static final class Session {
        final String key;
        final Connection maker;
        Connection partner;

        Session(String key, Connection maker) {
            this.key = key;
            this.maker = maker;
        }
    }

    private final Map<String, Session> sessions = new HashMap<>();
    private final Random random = new SecureRandom();

    void install(DiagnosisServer server) {
        server.register("09`01", this::createKey);
        server.register("09`11", this::checkKey);
        server.register("09`41", this::data);
        server.register("09`12", this::close);
        server.register("09`02", this::clear);
    }

    /** @01`09`01`: a new key for this client (ending any session it was in): OK|01090100|key. */
    private synchronized String createKey(Connection connection, Request request) {
        leave(connection);
        String key;
        do {
            key = String.format("%06d", random.nextInt(1_000_000));
        } while (sessions.containsKey(key));
        Session session = new Session(key, connection);
        sessions.put(key, session);
        connection.setAttribute(SESSION, session);
        return ok("01090100", key);
    }

    /**
     * @01`09`11`key: pairs this client with the key's maker, who is told (@01`09`71` 01097100).
     * Refused: no such key (01091111), the client's own key (01091112), a key already paired (01091113).
     */
    private synchronized String checkKey(Connection connection, Request request) {
        Session session = sessions.get(request.getParams());
        if (session == null) {
            return nok("01091111");
        }
        if (session.maker == connection) {
            return nok("01091112");
        }
        if (session.partner != null && session.partner != connection) {
            return nok("01091113");
        }
        if (session.partner == null) {
            leave(connection);
            session.partner = connection;
            connection.setAttribute(SESSION, session);
            session.maker.send("@01`09`71`" + ok("01097100"));
        }
        return ok("01091100");
    }

    /**
     * @01`09`41`hex: relayed to the other client of the session as @01`09`41`OK|01094100|hex; the
     * sender gets no reply. Refused: empty (01094111), odd length (01094112), not hex (01094113),
     * no paired session (01094114).
     */
    private synchronized String data(Connection connection, Request request) {
        String hex = request.getParams();
        if (hex.isEmpty()) {
            return nok("01094111");
        }
        if (hex.length() % 2 != 0) {
            return nok("01094112");
        }
        if (!hex.matches("[0-9A-Fa-f]+")) {
            return nok("01094113");
        }
        Session session = (Session) connection.getAttribute(SESSION);
        if (session == null || session.partner == null) {
            return nok("01094114");
        }
        Connection other = session.maker == connection ? session.partner : session.maker;
        other.send("@01`09`41`" + ok("01094100", hex));
        return null;
    }

    /**
     * @01`09`12`: the partner leaves; the key stays for another check and its maker is told
     * (@01`09`71` 01097101). 01091211 when this client is no key's partner.
     */
    private synchronized String close(Connection connection, Request request) {
        Session session = (Session) connection.getAttribute(SESSION);
        if (session == null || session.partner != connection) {
            return nok("01091211");
        }
        leave(connection);
        return ok("01091200");
    }

    /**
     * @01`09`02`: the maker drops its key; a paired partner is told that the session is gone
     * (@01`09`41`NOK|01094114). 01090211 when this client made no key.
     */
    private synchronized String clear(Connection connection, Request request) {
        Session session = (Session) connection.getAttribute(SESSION);
        if (session == null || session.maker != connection) {
            return nok("01090211");
        }
        leave(connection);
        return ok("01090200");
    }

    /** Ends the client's part in its session, telling the other client. */
    private void leave(Connection connection) {
        Session session = (Session) connection.getAttribute(SESSION);
        if (session == null) {
            return;
        }
        connection.setAttribute(SESSION, null);
        if (session.maker == connection) {
            sessions.remove(session.key);
            if (session.partner != null) {
                session.partner.setAttribute(SESSION, null);
                session.partner.send("@01`09`41`" + nok("01094114"));
            }
        } else {
            session.partner = null;
            session.maker.send("@01`09`71`" + ok("01097101"));
        }
    }
}
