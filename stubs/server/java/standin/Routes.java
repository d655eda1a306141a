// Stand-in for the app's server (stubs/server): one area of request paths, registered on start.
package standin;

/**
 * The request paths of one area of the app. StandInServer lists every area in one place and
 * calls register once when it starts.
 */
public interface Routes {

    void register(StandInServer server);

    /** Frees what register started besides the routes (a socket of its own), when the server stops. */
    default void stop() {
    }
}
