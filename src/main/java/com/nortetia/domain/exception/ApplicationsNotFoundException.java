/*
 * Checked exception with no members of its own, so it carries no message or cause.
 */
package com.nortetia.domain.exception;

public class ApplicationsNotFoundException extends Exception {
}
