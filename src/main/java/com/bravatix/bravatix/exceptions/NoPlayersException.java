/*
 * Unchecked exception with no message or fields, caught by its type alone.
 */
package com.bravatix.bravatix.exceptions;

public class NoPlayersException extends RuntimeException {
}
