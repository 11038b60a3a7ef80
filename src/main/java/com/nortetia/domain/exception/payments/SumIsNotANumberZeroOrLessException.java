/*
 * Checked exception with no members, so it carries no message or cause.
 */
package com.nortetia.domain.exception.payments;

public class SumIsNotANumberZeroOrLessException extends Exception {
}
