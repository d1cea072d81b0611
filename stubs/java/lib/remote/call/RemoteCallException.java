package lib.remote.call;

/** Stand-in for the remote-call library's failure of a call (a reply that cannot be read), as this project calls it. */
public class RemoteCallException extends Exception {

    public RemoteCallException(String message, Throwable cause) {
        super(message, cause);
    }
}
