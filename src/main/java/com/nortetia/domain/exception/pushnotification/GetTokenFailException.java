/*
 * Checked exception with no declared members, so it carries no message or cause.
 */
package com.nortetia.domain.exception.pushnotification;

public class GetTokenFailException extends Exception {
}
