/*
 * STAND-IN for the IM SDK (io.rong.*): only what the app calls. The base of every message body.
 */
package io.rong.imlib.model;

/**
 * Empty in this stub, unlike the SDK's MessageContent, which declares an abstract encode() that
 * every message body must implement.
 */
public abstract class MessageContent {
}
