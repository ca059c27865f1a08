/*
 * Declares an empty class that holds no fields or methods.
 */
package com.quatetor.sdk.android.dtl;

public class AmtDBManager {

}
