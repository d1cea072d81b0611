/* Stand-in for the logging library's logger factory, as this project calls it. */
package lib.logging;

import java.util.logging.Logger;

public final class LoggerProvider {

    private LoggerProvider() {}

    public static ClientLogger getLogger(Class type) {
        return new ClientLogger(Logger.getLogger(type.getName()));
    }
}
