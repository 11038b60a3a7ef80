/*
 * Checked exception with no members, so it carries no message or cause.
 */
package com.nortetia.domain.exception.account;

public class ChangePasswordUnsuccessfullException extends Exception {
}
