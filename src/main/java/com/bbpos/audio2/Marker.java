/*
 * An empty class with no members; BitDecoder holds arrays of it.
 */
package com.bbpos.audio2;

final class Marker {

}
