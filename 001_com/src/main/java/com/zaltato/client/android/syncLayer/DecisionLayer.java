/*
 * Declares an empty class with no fields or methods.
 */
package com.zaltato.client.android.syncLayer;

public class DecisionLayer {

}
