/*
 * Callback that receives a reply body as a string, in the form RequestTask delivers it.
 */
package com.example.util;

public interface IHandlerBack {
	void iHandlerBack(String content);
}
