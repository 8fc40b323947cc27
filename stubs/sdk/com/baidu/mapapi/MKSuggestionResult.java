/* Stand-in for the Baidu map SDK (com.baidu.mapapi): a result type of MKSearchListener that the stand-in never delivers. */
package com.baidu.mapapi;

public class MKSuggestionResult {
}
