/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.vallanor.impay.protocol;

public interface MessageIF {
	
}
