/* Stand-in for the remote-call library's failure of a call (a reply that cannot be read), as this project calls it. */
package lib.remote.call;

public class RemoteCallException extends Exception {

    public RemoteCallException(String message, Throwable cause) {
        super(message, cause);
    }
}
