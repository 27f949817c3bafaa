package com.welbelor.orange;

/**
 * Thrown on purpose by forceCrashException, so that the crash-reporting provider has a crash to
 * report.
 */
public class ForceCrashException extends RuntimeException {
}
