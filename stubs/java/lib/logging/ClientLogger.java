/* Stand-in for the logging library's logger, as this project calls it; writes to java.util.logging. */
package lib.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientLogger {

    private final Logger logger;

    ClientLogger(Logger logger) {
        this.logger = logger;
    }

    public boolean isDebugEnabled() { return logger.isLoggable(Level.FINE); }
    public void debug(String message) { logger.fine(message); }
    public void debug(String message, Throwable t) { logger.log(Level.FINE, message, t); }
    public void warn(String message) { logger.warning(message); }
    public void warn(String message, Throwable t) { logger.log(Level.WARNING, message, t); }
    public void error(String message, Throwable t) { logger.log(Level.SEVERE, message, t); }
}
