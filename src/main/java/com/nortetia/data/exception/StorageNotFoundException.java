/*
 * A checked exception with no message or cause, since only the default constructor exists.
 */
package com.nortetia.data.exception;

public class StorageNotFoundException extends Exception {
}
