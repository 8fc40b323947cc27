/*
 * Empty type whose arrays FskDecoder takes as patterns; only the array length is used there.
 */
package com.bbpos.audio;

final class Marker{
}
