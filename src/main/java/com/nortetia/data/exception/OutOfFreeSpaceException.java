/*
 * An IOException subtype with no extra state, so any IOException handler catches it too.
 */
package com.nortetia.data.exception;

import java.io.IOException;

public class OutOfFreeSpaceException extends IOException {
}
