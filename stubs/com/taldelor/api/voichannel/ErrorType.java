/*
 * Stand-in for the voice engine's error type (com.taldelor.api.voichannel, not on any public
 * registry). The names are the stand-in's own; Unity receives the ordinal, so the order is what counts.
 */
package com.taldelor.api.voichannel;

public enum ErrorType {
    NETWORK, SERVER
}
