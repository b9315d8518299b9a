package in.eltedor.entity;

/**
 * The server domains of the config reply (fields.domain, a JSON text). ws is the host the app talks
 * to.
 */
public class ServerDomain {

    /**
     * The host the app talks to, read from the fields.domain JSON text.
     */
    private String ws;

    public String getWs() {
        return ws;
    }
}
