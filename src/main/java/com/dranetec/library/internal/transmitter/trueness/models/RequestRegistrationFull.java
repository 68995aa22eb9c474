/*
 * Has no fields, so Gson serializes an instance as an empty JSON object.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

public class RequestRegistrationFull {
}
