/* Stand-in for the Baidu map SDK (com.baidu.mapapi): something drawn over a map view. */
package com.baidu.mapapi;

public abstract class Overlay {
}
