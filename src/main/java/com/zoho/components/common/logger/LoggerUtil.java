/*
 * Sends log calls through one java.util.logging logger, tagging each record with the caller's
 * class and method and prefixing the message with "SimpleName#method ". The overloads differ only
 * in the extra argument handed to logp: one object, an object array or a throwable. The
 * logPlusDMail overloads and the object-plus-throwable overload delegate to these.
 */
package com.zoho.components.common.logger;

import java.util.logging.Logger;

@SuppressWarnings("PMD.MoreThanOneLogger")
public class LoggerUtil {
    /**
     * Every record goes through this one logger named after LoggerUtil, so levels and handlers
     * must be set on that name; the caller's class appears only as the record's source.
     */
    private static final Logger LOGGER = Logger.getLogger(LoggerUtil.class.getName());
    public static void log(Class<?> sourceClass, String sourceMethod, Level level, String logMsg) { // NOPMD
        LOGGER.logp(level.getLevel(), sourceClass.getName(),sourceMethod,sourceClass.getSimpleName()+ "#" +sourceMethod+" " + logMsg);
    }
    public static void log(Class<?> sourceClass, String sourceMethod, Level level, String logMsg,Object object) { // NOPMD
        // logp with one parameter lets the formatter replace a {0} placeholder in logMsg with
        // object.
        LOGGER.logp(level.getLevel(), sourceClass.getName(),sourceMethod,sourceClass.getSimpleName()+ "#" +sourceMethod+" " + logMsg,object);
    }
    public static void log(Class<?> sourceClass, String sourceMethod, Level level, String logMsg, Object[] objects) { // NOPMD
        LOGGER.logp(level.getLevel(), sourceClass.getName(),sourceMethod,sourceClass.getSimpleName()+ "#" +sourceMethod+" " + logMsg,objects);
    }
    public static void log(Class<?> sourceClass, String sourceMethod, Level level, String logMsg,Throwable throwable) { // NOPMD
        LOGGER.logp(level.getLevel(), sourceClass.getName(),sourceMethod,sourceClass.getSimpleName()+ "#" +sourceMethod+" " + logMsg,throwable);
    }
    public static void logPlusDMail(Class<?> sourceClass, String sourceMethod, Level level, String logMsg, Throwable throwable) { // NOPMD
        LoggerUtil.log(sourceClass,sourceMethod,level,logMsg,throwable);
    }

    /**
     * Same as the overload above, with throwable and message swapped in the argument list.
     */
    public static void logPlusDMail(Class<?> sourceClass, String sourceMethod,Level level, Throwable throwable,String message) { // NOPMD
        LoggerUtil.log(sourceClass,sourceMethod,level,message,throwable);
    }
    public static void log(Class<?> sourceClass, String sourceMethod, Level level, String logMsg,Object object, Throwable throwable) { // NOPMD
        // Emits two records with the same text: the first formats object into it, the second
        // carries throwable.
        LoggerUtil.log(sourceClass,sourceMethod,level,logMsg,object);
        LoggerUtil.log(sourceClass,sourceMethod,level,logMsg,throwable);
    }
}
