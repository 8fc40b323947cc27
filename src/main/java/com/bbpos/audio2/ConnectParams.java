package com.bbpos.audio2;

/**
 * Connection options handed to CommandProcessor.connect and on to the link. The audio link takes
 * none, so the class carries nothing.
 */
final class ConnectParams {

}
