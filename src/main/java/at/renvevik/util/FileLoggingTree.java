/*
 * Sends app log calls made through Timber into rolling text files under the app's private files
 * directory, using Logback behind the SLF4J API. The constructor builds the whole Logback setup
 * once, with an appender, its rolling and size policies, and an encoder. Only info, warn and error
 * calls are then forwarded to the SLF4J logger.
 */
package at.renvevik.util;

import android.content.Context;
import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.StatusPrinter;

import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

public class FileLoggingTree extends Timber.DebugTree {

  /**
   * Static, so every instance writes through the same SLF4J logger, which routes to the root
   * logger set up below.
   */
  private static Logger logger = LoggerFactory.getLogger(FileLoggingTree.class);
  private static final String LOG_PREFIX = "log";

  public FileLoggingTree(Context context) {
    // Log files end up in a "logs" subfolder of the app's internal files directory.
    configureLogger(context.getFilesDir() + "/logs");
  }

  private void configureLogger(String filesDir) {
    LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
    // Clears any existing Logback configuration first, so building a second tree replaces the file
    // appender instead of adding another one next to it.
    lc.reset();

    RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<ILoggingEvent>();
    rollingFileAppender.setContext(lc);
    rollingFileAppender.setAppend(true);

    // Active file that receives new lines; older content is moved to the dated names from the
    // pattern below.
    rollingFileAppender.setFile(filesDir + "/" + LOG_PREFIX + "-latest.txt");

    SizeAndTimeBasedFNATP<ILoggingEvent> triggeringPolicy = new SizeAndTimeBasedFNATP<>();
    triggeringPolicy.setContext(lc);
    // Rolls the file early once it passes 1MB, in addition to the daily roll.
    triggeringPolicy.setMaxFileSize("1MB");

    TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<>();
    rollingPolicy.setContext(lc);
    // For example, the third file rolled on a given day is named log.<that date>.2.txt, because %i
    // counts from 0 within each day.
    rollingPolicy.setFileNamePattern(filesDir + "/" + LOG_PREFIX + ".%d{yyyy-MM-dd}.%i.txt");
    // Keeps five days of rolled files; older ones are deleted when a roll happens.
    rollingPolicy.setMaxHistory(5);
    rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(triggeringPolicy);
    // The policy must know its parent appender and be started before the appender is started,
    // because the appender needs a running policy.
    rollingPolicy.setParent(rollingFileAppender);
    rollingPolicy.start();

    PatternLayoutEncoder encoder = new PatternLayoutEncoder();
    encoder.setContext(lc);
    encoder.setCharset(Charset.forName("UTF-8"));
    encoder.setPattern("%date %level [%thread] %msg%n");
    encoder.start();

    rollingFileAppender.setRollingPolicy(rollingPolicy);
    rollingFileAppender.setEncoder(encoder);
    // Started last, after its rolling policy and encoder are set and started.
    rollingFileAppender.start();

    ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger)LoggerFactory.getLogger(ch.qos.logback.classic.Logger.ROOT_LOGGER_NAME);
    root.setLevel(Level.DEBUG);
    root.addAppender(rollingFileAppender);

    // Prints Logback's own status messages from the setup, so problems with the configuration are
    // visible.
    StatusPrinter.print(lc);
  }

  @Override
  protected void log(int priority, String tag, String message, Throwable t) {
    // Verbose and debug calls are dropped here, even though the root level is DEBUG.
    if (priority == Log.VERBOSE || priority == Log.DEBUG) {
      return;
    }

    // For example, tag "Sync" and message "done" at INFO produce a file line of the date, "INFO",
    // the thread name in brackets, then "Sync: done". The Throwable is not written.
    String logMessage = tag + ": " + message;
    // Other priorities, such as ASSERT, match no case and are not written. Because super is not
    // called, nothing from this tree reaches logcat.
    switch (priority) {
      case Log.INFO:
        logger.info(logMessage);
        break;
      case Log.WARN:
        logger.warn(logMessage);
        break;
      case Log.ERROR:
        logger.error(logMessage);
        break;
    }
  }
}
