/*
 * Checked exception with no declared members, so it carries no message or cause.
 */
package com.nortetia.domain.exception.settings;

public class NoticesOfMotionDetectionIsDisabledException extends Exception {
}
